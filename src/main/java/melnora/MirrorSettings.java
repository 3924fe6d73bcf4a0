/*
 * Holds settings for the mirror app. The constructor fixes the app mode and turns on webview
 * purchase. Output resolutions are read from a resource array chosen by hasFull and extended when
 * hasDev is true. The package check succeeds when every package of any one group listed in another
 * resource array is installed.
 */
package melnora;

import com.mg.photo.creator.pro2020.MirrorActivity;

import zenderex.AndroidUtils;
import zenderex.Collections;

import app.R;

import unnamed.StringDecoder2;

import zpfr.model.Settings;
import zpfr.ui.PapActivity;

public class MirrorSettings extends Settings
{


    public MirrorSettings(PapActivity ca) {

        appMode = StringDecoder2.decode("");

        useWebviewPurchase = true;
    }

    @Override
    public int[] getAvailableOutputResolutions(PapActivity ca)
    {
        // Any other activity type gets null rather than an empty array.
        if (ca instanceof MirrorActivity) {
            String resolutions[];
            if (hasFull()) {
                resolutions = ca.getResources().getStringArray(R.array.output_resolutions_pro_values);
            } else {
                resolutions = ca.getResources().getStringArray(R.array.output_resolutions_values);
            }
            int i[] = new int[resolutions.length];
            // Integer.parseInt throws NumberFormatException if a resource entry is not a plain
            // integer.
            for (int j = 0; j < resolutions.length; j++)
                i[j] = Integer.parseInt(resolutions[j]);

            if (hasDev()) {
                // Five larger values, 14000000 up to 32000000, are appended after the resource
                // entries in this order, so four resource values become nine.
                var resolutionList = Collections.arrayList(i);
                resolutionList.add(14000000);
                resolutionList.add(16000000);
                resolutionList.add(20000000);
                resolutionList.add(24000000);
                resolutionList.add(32000000);
                i = Collections.intArray(resolutionList);
            }
            return i;
        }
        return null;
    }

    public boolean requiredPackagesAreInstalled(PapActivity ca)
    {
        String requiredPackages[] = ca.getResources().getStringArray(R.array.packages_rfp);
        // A null resource array counts as not installed.
        if (requiredPackages == null) return false;
        else
        {
            // True as soon as every package of one group is installed
            for (String packageGroup : requiredPackages)
            {
                String packages[] = packageGroup.split("");
                boolean allInstalled = true;
                for (String aPackage : packages)
                {
                    // &= evaluates its right side every time, so each package in a group is
                    // checked even after one is found missing.
                    allInstalled &= AndroidUtils.isPackageInstalled(ca, aPackage);
                }

                if(allInstalled)
                    return true;
            }
            return false;
        }
    }

    /**
     * Both overrides only delegate to Settings.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }


    @Override
    public int getActualMinResolution() {
        return super.getActualMinResolution();
    }

}
