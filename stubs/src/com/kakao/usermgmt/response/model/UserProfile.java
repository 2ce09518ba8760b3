// Stand-in for the Kakao SDK's UserProfile, which can't be had here: the signed-in Kakao account.
package com.kakao.usermgmt.response.model;

public class UserProfile {
    private final long mId;
    private final String mNickname;
    private final String mEmail;
    private final String mProfileImagePath;

    public UserProfile(long id, String nickname, String email, String profileImagePath) {
        mId = id;
        mNickname = nickname;
        mEmail = email;
        mProfileImagePath = profileImagePath;
    }

    public long getId() { return mId; }

    public String getNickname() { return mNickname; }

    public String getEmail() { return mEmail; }

    public String getProfileImagePath() { return mProfileImagePath; }
}
