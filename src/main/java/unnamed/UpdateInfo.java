/*
 * Holds the details of one update (version, force flag, download url, md5, name, directory and
 * path) and makes shallow copies through clone and copy.
 */
package unnamed;

import java.io.File;

public class UpdateInfo implements Cloneable{

    private String version;

    private boolean force;

    private String url;

    private String md5;

    private String name;

    private String dir;

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isForce() {
        return force;
    }

    public String getName() {
        return name;
    }

    /**
     * Ignores whether the delete succeeded and leaves the stored path field unchanged.
     */
    public void deleteFile(String path) {
        File file = new File(path);
        file.delete();
    }

    public String getTempJarPath() {
        // Appends to dir, so dir "plugins/core" gives "plugins/core_temp.jar"; an unset dir yields
        // "null_temp.jar".
        return this.dir + "_temp.jar";
    }

    public void setName(String name) {
        this.name = name;
    }

    public UpdateInfo copy() {
        UpdateInfo updateInfo = null;
        try {
            // Object.clone copies each field; because the class implements Cloneable, the catch is
            // not expected to run.
            updateInfo = (UpdateInfo) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return updateInfo;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

}
