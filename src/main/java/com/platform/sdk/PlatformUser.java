/*
 * Implements the union SDK's IUser by forwarding each user call to the PlatformSDK singleton along
 * with the Activity given at construction. Construction also runs PlatformSDK initialisation with
 * the union SDK's config, so the MSDK setup, the login observer and the static ids are in place
 * before login, logout or sendRoleInfo are forwarded. Methods with no channel counterpart return
 * fixed values.
 */
package com.platform.sdk;

import android.app.Activity;

import com.bh.sdk.IUser;
import com.bh.sdk.LTEntity;
import com.bh.sdk.RoleInfo;
import com.bh.sdk.UnionSDKInterface;

public class PlatformUser implements IUser {

    private Activity context;

    public PlatformUser(Activity context) {
        this.context = context;
        // 初始化
        initSDK();

    }

    /**
     * 初始化SDK
     */
    public void initSDK() {
        // Reads the config from UnionSDKInterface, so that config must already hold the SDK params
        // when this object is built.
        PlatformSDK.getInstance().initSDK(context,  UnionSDKInterface.getInstance().getSDKParams());
    }


    @Override
    public void login() {
        PlatformSDK.getInstance().login(context);
    }

    @Override
    public void logout() {
        PlatformSDK.getInstance().logout(context);
    }

    @Override
    public boolean isltexitgame() {
        return PlatformSDK.getInstance().isltexitgame();
    }

    @Override
    public void exitgame() {
        PlatformSDK.getInstance().exitgame(context);
    }

    @Override
    public void accountcenter() {
        // 用户中心
        PlatformSDK.getInstance().accountcenter(context);
    }

    @Override
    public void showwindowmanager(boolean isshow) {
        PlatformSDK.getInstance().showwindowmanager(context, isshow);

    }

    @Override
    public void sendRoleInfo(RoleInfo roleinfo, LTEntity entity) {
        PlatformSDK.getInstance().sendRoleInfo(roleinfo, entity);
    }

    @Override
    public int IsMusic() {

        // Returns the constant 2 regardless of any state.
        return 2;
    }

    @Override
    public boolean IsShowMoreGames() {
        return false;
    }

    @Override
    public void MoreGames() {

    }

    @Override
    public String Extension() {

        return "";
    }

}
