package cn.tellarel.wanhuatong_jar;

/**
 * 退出/推荐面板的用户操作结果回调接口。
 */
public interface ExitResultListener {

    /**
     * 用户在退出面板做出了选择。
     *
     * @param action 操作码
     * @param url    选择推荐内容时为该推荐项的数据，否则为空字符串
     */
    void onResult(int action, String url);
}
