/*
 * User record with id, name, token, avatar, phone and an int status; the token can only be read.
 */
package tj.proj.org.aprojectemployee.model;

public class User {

    private String Id;
    private String Name;
    private String Token ;
    private String AvatarUrl;
    private String user_pwd;
    private String phone;
    /**
     * status starts at 0 both here and in the constructor, so a new User reports 0 until setStatus
     * is called.
     */
    private int status = 0;
    private int _id = 1;

    public User() {
        status = 0;
    }

    public String getAvatarUrl() {
        return AvatarUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAvatarUrl(String avatarUrl) {
        AvatarUrl = avatarUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getToken() {
        return Token;
    }

    public int getStatus() {
        return status;
    }
}
