package com.bh.sdk;

/** Stand-in for the union SDK (the host that loads this plug-in): only what the plug-in and its start call. */
public interface IUser {
    void login();

    void logout();

    boolean isltexitgame();

    void exitgame();

    void accountcenter();

    void showwindowmanager(boolean isshow);

    void sendRoleInfo(RoleInfo roleinfo, LTEntity entity);

    int IsMusic();

    boolean IsShowMoreGames();

    void MoreGames();

    String Extension();
}
