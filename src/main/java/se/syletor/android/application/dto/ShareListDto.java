package se.syletor.android.application.dto;

/**
 * Holds the list and user key ids used to share a list between users.
 * 
 */
public class ShareListDto {

    /**
     * Both ids are held as strings, unlike the long id in KeyIdDto, and neither is checked, so
     * either may stay null.
     */
    private String listKeyId;
    private String userToShareWithKeyId;

    /**
     * @return the listKeyId
     */
    public String getListKeyId() {
        return listKeyId;
    }

    /**
     * @param listKeyId the listKeyId to set
     */
    public void setListKeyId(String listKeyId) {
        this.listKeyId = listKeyId;
    }

    /**
     * @return the userToShareWithKeyId
     */
    public String getUserToShareWithKeyId() {
        return userToShareWithKeyId;
    }

    /**
     * @param userToShareWithKeyId the userToShareWithKeyId to set
     */
    public void setUserToShareWithKeyId(String userToShareWithKeyId) {
        this.userToShareWithKeyId = userToShareWithKeyId;
    }
    
}
