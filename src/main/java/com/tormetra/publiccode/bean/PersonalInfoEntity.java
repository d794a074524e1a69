/*
 * Enum of four personal-information categories, each holding an id, a display title and a list of
 * MessageBean rows that give one collected item's name, purpose, scenario, count and content. Each
 * category's list is built once by a static factory when the enum loads, and that one list is
 * shared by every caller. getPersonalMessageByTitle finds a category by its title, writes live
 * values from preferences, device utilities and config into that shared list, and returns it.
 */
package com.tormetra.publiccode.bean;

import android.app.Activity;

import com.tormetra.publiccode.ad.ksapi.utils.DeviceInfoUtils;
import com.tormetra.publiccode.util.AppPreferences;
import com.tormetra.publiccode.util.AppConfigStore;
import com.tormetra.publiccode.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Description: 个人信息全家桶
 */

public enum PersonalInfoEntity {

    /**
     * Each id equals the constant's ordinal. Each title must match the literal checked in
     * getPersonalMessageByTitle, or that category's list is returned without its live values.
     */
    USERMESSAGE(0, "用户网络身份标识信息", createProfileMessages()),
    USER_PROCESS(1, "用户使用过程信息", createBrowsingMessages()),
    USER_DEVICE(2, "用户设备信息", createDeviceMessages()),
    USER_DEVICE_CONNECT(3, "设备连接信息", createLocationMessages()),;


    public final int id;
    public final String name;
    public final List<MessageBean> messageList;

    /**
     * The empty ArrayList is replaced in the static block. The lookup loop walks the replacement,
     * which holds every constant in declaration order.
     */
    public static List<PersonalInfoEntity> personalMessageList = new ArrayList<>();


    static {
        // Arrays.asList gives a fixed-size list, so add or remove calls on it throw
        // UnsupportedOperationException.
        personalMessageList = Arrays.asList(PersonalInfoEntity.values());
    }


    /**
     * One row of a category. collectNum and collectContent are rewritten in place by
     * getPersonalMessageByTitle; the other fields keep the text the factory methods gave them.
     */
    public static class MessageBean implements Serializable {
        /**
         * 信息名称
         */
        public String messageName;
        /**
         * 个人信息收集的现实目标
         */
        public String userGoal;
        /**
         * 个人信息收集的使用场景
         */
        public String userScenario;
        /**
         * 收集的信息总数量
         */
        public String collectNum;
        /**
         * 收集的内容
         */
        public String collectContent;
        //（记录使用信息、使用记录）/（记录收藏书签信息）/【个人展示】
        //（网络身份标识【icon、昵称】）功能适配/（手机设备型号、系统版本）【适配手机的展示和保障稳定性】


        public MessageBean(String messageName, String userGoal, String userScenario, String collectNum, String collectContent) {
            this.messageName = messageName;
            this.userGoal = userGoal;
            this.userScenario = userScenario;
            this.collectNum = collectNum;
            this.collectContent = collectContent;

        }

        public String getCollectContent() {
            return collectContent;
        }

        public String getCollectNum() {
            return collectNum;
        }

        public String getMessageName() {
            return messageName;
        }

        public String getUserGoal() {
            return userGoal;
        }

        public String getUserScenario() {
            return userScenario;
        }

        public void setCollectContent(String collectContent) {
            this.collectContent = collectContent;
        }

        public void setCollectNum(String collectNum) {
            this.collectNum = collectNum;
        }

        public void setMessageName(String messageName) {
            this.messageName = messageName;
        }

        public void setUserGoal(String userGoal) {
            this.userGoal = userGoal;
        }

        public void setUserScenario(String userScenario) {
            this.userScenario = userScenario;
        }


    }


    PersonalInfoEntity(int id, String name, List<MessageBean> messageList) {
        this.id = id;
        this.name = name;
        this.messageList = messageList;
    }

    /**
     * Linear search by title. The first match's list is updated and returned, and position is used
     * only to index the two usage maps. If no title matches, including when the title is null, the
     * first category's list comes back without being refreshed.
     */
    public static List<MessageBean> getPersonalMessageByTitle(Activity mActivity, String messageTitle, int position) {
        for (int i = 0; i < personalMessageList.size(); i++) {
            if (personalMessageList.get(i).name.equals(messageTitle)) {
                // This is the shared list itself, so every setter below also changes what later
                // callers receive.
                List<MessageBean> messageList = personalMessageList.get(i).messageList;
                //网络身份标识信息，这个数字是需要访问类中的内容
                if (messageTitle.equals("用户网络身份标识信息")) {
                    // Rows 0 and 1 are the avatar and nickname rows. Login type 0 resets both to
                    // count 0 and empty content. Any other type sets count 1, with the stored icon
                    // in row 0 and the user name in row 1.
                    if (AppPreferences.getUserLoginType(mActivity) == 0) {
                        messageList.get(0).setCollectNum("0");
                        messageList.get(0).setCollectContent("");
                        messageList.get(1).setCollectNum("0");
                        messageList.get(1).setCollectContent("");
                    } else {
                        messageList.get(0).setCollectNum("1");
                        messageList.get(0).setCollectContent(AppPreferences.getUserIcon(mActivity));
                        messageList.get(1).setCollectNum("1");
                        messageList.get(1).setCollectContent(AppPreferences.getUserName(mActivity));
                    }
                }
                //收集的使用进程信息，这个数字是需要访问类中的内容
                else if (messageTitle.equals("用户使用过程信息")) {
                    // Both maps are keyed by position. A position with no entry gives null, which
                    // the string concatenation below turns into the text null.
                    Map<Integer, String> collectWebUrlTimes = AppPreferences.getCollectWebUrlTimes(mActivity);
                    Map<Integer, String> historyWebUrlTimes = AppPreferences.getHistoryWebUrlTimes(mActivity);
                    // Row 0 is bookmarks and row 1 is history. Only their counts change; their
                    // contents keep the fixed hint text.
                    messageList.get(0).setCollectNum(collectWebUrlTimes.get(position) + "");
                    messageList.get(1).setCollectNum(historyWebUrlTimes.get(position) + "");
                }
                //获取手机设备型号与系统版本等
                else if (messageTitle.equals("用户设备信息")) {
                    // Indices 0 to 8 follow the row order in createDeviceMessages: model, system
                    // version, imei, oaid, imsi, android id, MAC, app list, then WIFI/BSSID. Row 4
                    // (imsi) is always set to empty.
                    messageList.get(0).setCollectContent(DeviceInfoUtils.getDeviceBrand(mActivity) + " " + DeviceInfoUtils.getDeviceModel(mActivity));
                    messageList.get(1).setCollectContent("Android " + DeviceInfoUtils.getSystemVersion(mActivity));
                    messageList.get(2).setCollectContent(AppUtils.getImei(mActivity));
                    messageList.get(3).setCollectContent(AppConfigStore.getDeviceOaid(mActivity));
                    messageList.get(4).setCollectContent("");
                    messageList.get(5).setCollectContent(AppUtils.getAndroidId(mActivity));
                    messageList.get(6).setCollectContent(AppUtils.getMacOrNetworkId(mActivity));
                    // The app-list and WIFI rows get only a count; their contents keep the fixed
                    // text set by the factory.
                    messageList.get(7).setCollectNum(AppConfigStore.getCollectAppListCount(mActivity) + "");
                    messageList.get(8).setCollectNum(AppConfigStore.getCollectWifiBssidCount(mActivity) + "");
                }
                return messageList;
            }
        }
        // Reached only when no category name equals the title.
        return personalMessageList.get(0).messageList;

    }


    /**
     * Both rows start at count 0 with empty content; the lookup then sets them from the login
     * state.
     */
    private static List<MessageBean> createProfileMessages() {
        List<MessageBean> messageBeen = new ArrayList<>();
        messageBeen.add(new MessageBean("头像", "个人展示", "在个人中心页面展示", "0", ""));
        messageBeen.add(new MessageBean("昵称", "个人展示", "在个人中心页面展示", "0", ""));
        return messageBeen;
    }

    /**
     * Counts start at 0 and are replaced from the per-position maps.
     */
    private static List<MessageBean> createBrowsingMessages() {
        List<MessageBean> messageBeen = new ArrayList<>();
        messageBeen.add(new MessageBean("收藏/书签", "个人数据沉淀，方便后续访问", "用户添加收藏/书签时", "0", "前往'收藏'"));
        messageBeen.add(new MessageBean("历史(使用记录)", "方便用户查看使用记录，快速复访", "用户浏览网页时", "0", "前往'历史'"));
        return messageBeen;
    }

    /**
     * This row order is the index contract getPersonalMessageByTitle relies on. Inserting or
     * moving a row shifts which device value lands in which row.
     */
    private static List<MessageBean> createDeviceMessages() {
        List<MessageBean> messageBeen = new ArrayList<>();
        messageBeen.add(new MessageBean("设备型号", "功能适配", "适配手机的展示和保障稳定性", "1", ""));
        messageBeen.add(new MessageBean("设备系统版本", "功能适配", "适配手机的展示和保障稳定性", "1", ""));
        messageBeen.add(new MessageBean("设备标识(imei)", "身份校验、安全保障", "浏览器启动或具体业务场景", "6", ""));
        messageBeen.add(new MessageBean("设备标识(oaid)", "身份校验、安全保障", "浏览器启动或具体业务场景", "6", ""));
        messageBeen.add(new MessageBean("设备标识(imsi)", "身份校验、安全保障", "浏览器启动或具体业务场景", "6", ""));
        messageBeen.add(new MessageBean("设备标识(android id)", "身份校验、安全保障", "浏览器启动或具体业务场景", "6", ""));
        messageBeen.add(new MessageBean("MAC地址", "身份校验、安全保障", "浏览器启动或具体业务场景", "6", ""));
        messageBeen.add(new MessageBean("应用列表", "三方登录识别唤起客户端", "三方登录时", "1", "特殊格式内容暂不支持查看"));
        messageBeen.add(new MessageBean("WIFI列表、BSSID", "功能适配", "下载时判断非wifi场景可等待以节省流量", "1", "特殊格式内容暂不支持查看"));
        return messageBeen;
    }


    /**
     * No branch in getPersonalMessageByTitle refreshes this category, so its single row is
     * returned exactly as built here.
     */
    private static List<MessageBean> createLocationMessages() {
        List<MessageBean> messageBeen = new ArrayList<>();
        messageBeen.add(new MessageBean("网络IP地址", "位置粗略识别", "提供粗略定位的天气信息", "1", "110000"));
        return messageBeen;
    }


}
