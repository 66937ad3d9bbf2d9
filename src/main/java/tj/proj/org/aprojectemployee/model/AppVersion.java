/*
 * Version record with a code, a name, a package file name, a minimum version and update notes; all
 * are readable, but only the code and the name can be changed after the object is built.
 */
package tj.proj.org.aprojectemployee.model;

public class AppVersion {

    private int VersionCode;
    private String VersionName;
    private String ApkName;
    private int MinimumVersion;
    private String UpdateContent;

    public int getVersionCode() {
        return VersionCode;
    }

    public void setVersionCode(int versionCode) {
        VersionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        VersionName = versionName;
    }

    public String getVersionName() {
        return VersionName;
    }

    public String getApkName() {
        return ApkName;
    }

    public int getMinimumVersion() {
        return MinimumVersion;
    }

    public String getUpdateContent() {
        return UpdateContent;
    }
}
