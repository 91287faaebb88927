/*
 * Contract a host implements so screens can read store status and the story list, update likes,
 * block users, open user details, show popups and loaders, start purchases and swap fragments.
 */
package com.eltenia.android;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eltenia.android.Background.Enums.AnimEnum;
import com.eltenia.android.Background.Enums.FragmentEnum;
import com.eltenia.android.Background.Models.ModelStoryWall;

import java.util.List;

public interface AppCallback {

    boolean getStoreStatus();

    List<ModelStoryWall>getStoryList();
    void setUpdateStoryListLikeCount(boolean like,int storyId);
    void onBlockUser(int userId);

    void showUserDetailFromStory(int userId,String userName, short type);
    void onFreezedContent(boolean executeStatus);

    void onPopupMessage(boolean errorStatus,String message);

    void onLoader(boolean loaderStatus);

    void goPurchaseProduct(int productType);

    /**
     * fragment may be null, and its enter and exit animations are passed as AnimEnum values.
     */
    void onShowFragment(@Nullable Fragment fragment, boolean addBackStatus, boolean animStatus,
                        AnimEnum enterAnim, AnimEnum exitAnim, FragmentEnum mFragment);

}
