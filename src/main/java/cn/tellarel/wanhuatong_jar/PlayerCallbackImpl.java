/*
 * Routes a result code to the player activity it was built with: code 1 exits the player, code 2
 * passes the message to openCloudBox, and any other code is ignored.
 */
package cn.tellarel.wanhuatong_jar;

final class PlayerCallbackImpl implements ExitResultListener {

    final PlayerActivity activity;

    PlayerCallbackImpl(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int type, String message) {
        switch (type) {
            case 1:
                activity.exitPlayer();
                break;
            case 2:
                PlayerActivity.openCloudBox(activity, message);
                break;
            default:
                break;
        }
    }
}
