package com.cy.browser.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the account-cancellation wizard: the open steps, the current step index and the
 * text of each step.
 */
public class CancellationState {
    public static List<Activity> activities = new ArrayList<>();
    public static int stepIndex = 0;
    public static String[] stepTexts = new String[]{
            "注销账号后，该账号的个人资料、收藏网址等数据将被删除且无法恢复，请确认是否继续。",
            "注销前请确认：账号内的收藏网址已自行备份，且该账号不再用于登录本应用。",
            "注销申请提交后进入注销冷静期，期间重新登录可撤销注销；冷静期结束后账号将被永久注销。"
    };
}
