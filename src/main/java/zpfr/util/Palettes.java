/*
 * Reads a text file of colour lines, each holding three integers from 0 to 255 separated by
 * spaces, tabs, commas or semicolons, and returns the distinct colours as packed ARGB ints. A line
 * is scanned token by token until its end or the first character that is neither digit nor
 * separator, and it yields a colour only if exactly three in-range values were gathered.
 */
package zpfr.util;

import android.graphics.Color;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class Palettes {
    public static final String TAG = Palettes.class.toString();

    /**
     * Duplicate colours collapse in the HashSet, so the returned array follows the set's iteration
     * order, not the file order.
     */
    public static int[] loadPaletteFromFile(File file) throws FileNotFoundException, IOException {
        FileReader fileReader = new FileReader(file);
        BufferedReader bufferedReader = new BufferedReader(fileReader);


        HashSet<Integer> palette = new HashSet<>();

        ArrayList<Integer> rgbValues = new ArrayList<>();

        try {
            while (bufferedReader.ready()) {
                String line = bufferedReader.readLine();

                rgbValues.clear();
                // Cleared when a value exceeds 255, which keeps the whole line out of the palette.
                boolean ajsdlachlsadhc = true;
                for (int i = 0; line != null && i < line.length();) {
                    while (i < line.length() && isSeparator(line.charAt(i))) {
                        i += 1;
                    }

                    int j = i;
                    while (i < line.length() && Character.isDigit(line.charAt(i))) {
                        i += 1;
                    }

                    // No digits at i: end of line or a foreign character, so the line stops with
                    // the values gathered so far; '10 20 30 #x' still yields three values.
                    if (i == j) {
                        break;
                    }

                    // A digit run too long for an int throws NumberFormatException, which leaves
                    // the method after the finally closes the reader.
                    int value = Integer.parseInt(line.substring(j, i));
                    if (value < 0 || value > 255) {
                        ajsdlachlsadhc = false;
                        break;
                    }

                    rgbValues.add(value);
                }

                // For example '255,0,0' gives red, while '1 2' or '1 2 3 4' are dropped.
                if (ajsdlachlsadhc && rgbValues.size() == 3) {
                    palette.add(Color.rgb(rgbValues.get(0),  rgbValues.get(1), rgbValues.get(2)));
                }
            }
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps.
            bufferedReader.close();
        }

        int[] result = new int[palette.size()];
        int i = 0;
        for (int value : palette) {
            result[i] = value;
            i += 1;
        }

        return result;
    }

    public static boolean isSeparator(char c) {
        return c == ' ' || c == '\t' || c == ',' || c == ';';
    }
}
