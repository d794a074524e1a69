/*
 * Fills a RecyclerView with news rows mixed with SDK ad views, and ends the list with a footer
 * row. Every position is mapped in three ways. getItemCount sizes the list. getItemViewType picks
 * the row kind: an ad at position 1 and then every adInterval rows, news styled by channel and
 * image count, and the footer last. getNewsIndex or getGroupIndex turn the position into an index
 * into newsList or adList. onCreateViewHolder inflates a layout for each kind, and
 * onBindViewHolder fills it: it applies the night-mode palette, moves ad views into their
 * containers and queues show reports. newsList and adList are held by reference and read on every
 * call, so any change to them alters counts and positions at once.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cy.browser.BrowserApplication;
import com.cy.browser.fragment.HomeFragment;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.ImageLoader;
import com.cy.browser.utils.ScreenUtil;
import com.cy.browser.utils.StatsUtil;
import com.tormetra.publiccode.bean.NewsBean;
import com.tormetra.publiccode.dgAd.ParadigmAPIUtil;
import com.tormetra.publiccode.util.AnalyticsHelper;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.MyCompanyDataReportUtil;
import com.tormetra.publiccode.util.ViewUtils;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

import org.adblockplus.libadblockplus.R;

public class RecyclerTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * News rows in display order. When this is null or empty, the list is a single footer row.
     */
    private List<NewsBean> newsList;
    /**
     * Compared with "38" (every non-ad row is video), "0" (position exposure events) and
     * HomeFragment.HOME_CHANNEL_ID (queued show reports).
     */
    private String channelId;
    LayoutInflater inflater;
    private Context context;
    int itemWidth;//根据屏幕宽度动态计算的规格宽度
    /**
     * Derived from itemWidth through ScreenUtil.IMGRATIO. Both values are fixed once, in the
     * constructor.
     */
    int itemHeight;
    private OnItemClickListener itemClickListener;
    /**
     * Raw list of loaded ads, each expected to be a NativeExpressADView or a TTNativeExpressAd. An
     * ad's index here is the group index of the row that shows it.
     */
    private List adList;
    /**
     * Must not be zero: getItemViewType divides by it for every non-footer row, even when there
     * are no ads.
     */
    private int adInterval;//广告间隔

    /**
     * Row type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. The values only need to be distinct.
     */
    private final int CSJ_AD_ITEM = 5;//穿山甲广告
    private final int EXPRESS_AD_ITEM = 7;
    private final int COMMON_AD_ITEM = 3;//腾讯优量汇广告
    private final int NEWS_3_AD = 4;//三图广告样式
    private final int NEWS_3 = 1;//三图
    private final int NEWS_1 = 0;//单图
    private final int NEWS_VIDEO = 2;//视频
    private final int LOADING = 6;


    /**
     * Picks the ad row kind from the runtime class of the ad in this row's group. Any class other
     * than the two SDK types also maps to COMMON_AD_ITEM.
     */
    private int getAdViewType(int position) {
        int groupIndex = getGroupIndex(position);
        if (adList.get(groupIndex) instanceof NativeExpressADView) {
            return COMMON_AD_ITEM;
        } else if (adList.get(groupIndex) instanceof TTNativeExpressAd) {
            return CSJ_AD_ITEM;
        } else {
            return COMMON_AD_ITEM;
        }
    }

    /**
     * list must hold NewsBean items. Both lists are stored as given, not copied.
     */
    public RecyclerTabAdapter(LayoutInflater inflater, Context context, List list, String channelId, List adList, int interval) {
        this.channelId = channelId;
        this.inflater = inflater;
        newsList = list;
        this.context = context;
        this.adList = adList;
        this.adInterval = interval;
        // Three images and 16dp of spacing share the screen width. Example: with a 1080px screen
        // and 16dp at 48px, (1080 - 48) / 3 = 344px per image.
        itemWidth = (AppConfig.screenWidth - AppUtils.dpToPx(context, 16)) / 3;//根据每个单图的实际宽度来适配高度
        itemHeight = (int) (itemWidth * ScreenUtil.IMGRATIO);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * The listener is attached during binding, so rows that are already bound only pick it up when
     * they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Sends a separate event for each of the first five news indexes (0 to 4); higher indexes send
     * nothing. It is called on every bind, so a row scrolled back into view reports again.
     */
    private void reportExposure(int index) {
        if (index == 0) {
            StatsUtil.reportEvent("firstexposure");
        }
        if (index == 1) {
            StatsUtil.reportEvent("secondexposure");
        }
        if (index == 2) {
            StatsUtil.reportEvent("thirdexposure");
        }
        if (index == 3) {
            StatsUtil.reportEvent("fourthexposure");
        }
        if (index == 4) {
            StatsUtil.reportEvent("fifthexposure");
        }
    }

    @Override
    public int getItemCount() {
        // An empty news list still gives one row, the footer. getItemViewType then returns LOADING
        // at position 0 and never reads newsList.
        if (newsList == null || newsList.size() == 0) return 1;

        if (adList != null && adList.size() > 0) {//广告列表
            int adSize = adList.size();//加载进来的广告数量
            int newsSize = newsList.size();//新闻数量
            // With more than four news items per loaded ad, every ad is counted without checking
            // its slot.
            int realAdSize = adSize;
            // When news is short compared to the loaded ads, only the ads whose slot (position 1 +
            // k * adInterval) still falls among the news rows are counted, matching getItemViewType.
            if (newsSize <= adSize * 4) {//新闻不足广告数4倍时按可放下的广告位计算广告数
                realAdSize = 0;
                // Example with adInterval 5, 6 news and 3 ads: slot 1 fits (1 <= 6), slot 6 fits
                // (6 <= 7), slot 11 does not (11 <= 8 fails). So 2 ads are counted and the total
                // is 6 + 1 + 2 = 9.
                while (realAdSize < adSize && 1 + realAdSize * adInterval <= newsSize + realAdSize) {
                    realAdSize++;
                }
            }
            return newsSize + 1//多条一个尾部加载item
                    + realAdSize;
        } else {//广告没加载则直接显示新闻
            return newsList.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes before any index math, so an empty news list never reaches
        // newsList or the division below.
        if (position == getItemCount() - 1) return LOADING;

        // A null adList counts as no ads, as in getItemCount and getNewsIndex.
        int sizeAd = adList == null ? 0 : adList.size();
        // Example with adInterval 5: positions 1 to 5 are group 0, 6 to 10 group 1, 11 to 15 group
        // 2.
        int groupIndex = (position - 1) / adInterval;//广告在新闻中的序号
        if (sizeAd > 0) {
            if (position < adInterval) {//第一组内只在位置1显示广告
                // Position 0 is always news index 0, so with ads the feed opens with one news row
                // and then the first ad.
                if (position == 1) {
                    return getAdViewType(position);
                } else {
                    // Channel "38" shows every non-ad row as video, whatever the item's image
                    // count.
                    if (channelId.equals("38")) {//video
                        return NEWS_VIDEO;
                    } else if (TextUtils.equals(newsList.get(getNewsIndex(position)).getMiniimgsize(), "3")) {//3图
                        return NEWS_3;
                    } else {//单图
                        return NEWS_1;
                    }
                }

            } else {
                // Ads sit at 1 + k * adInterval for k >= 1, while k is below the ad count. With
                // adInterval 5 and 3 ads these are positions 6 and 11; position 16 falls through
                // to news.
                if (groupIndex > 0 && ((position - 1) % adInterval == 0) &&
                        groupIndex + 1 <= sizeAd) {//满足条件才显示广告
                    return getAdViewType(position);

                } else {

                    if (channelId.equals("38")) {//video
                        return NEWS_VIDEO;
                    } else if (TextUtils.equals(newsList.get(getNewsIndex(position)).getMiniimgsize(), "3")) {//3图
                        return NEWS_3;
                    } else {//单图
                        return NEWS_1;
                    }

                }
            }
        } else {
            // With no ads the position is the news index itself.
            if (channelId.equals("38")) {//video
                return NEWS_VIDEO;
            } else if (TextUtils.equals(newsList.get(getNewsIndex(position)).getMiniimgsize(), "3")) {//3图
                return NEWS_3;
            } else {//单图
                return NEWS_1;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each viewType inflates its own layout. COMMON_AD_ITEM and EXPRESS_AD_ITEM share one
        // layout with different holders, and so do NEWS_3 and NEWS_3_AD.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case CSJ_AD_ITEM:
                view = inflater.inflate(R.layout.layout_feedlist_item_ad_commom, parent, false);
                holder = new CsjAdViewHolder(view);
                break;
            case COMMON_AD_ITEM://腾讯优量汇广告
                view = inflater.inflate(R.layout.layout_feedlist_item_express_ad, parent, false);
                holder = new NativeExpressAdViewHolder(view);
                break;
            case EXPRESS_AD_ITEM:
                view = inflater.inflate(R.layout.layout_feedlist_item_express_ad, null, false);
                holder = new ExpressAdViewHolder(view);
                break;
            case NEWS_3_AD:
                view = inflater.inflate(R.layout.layout_feedlist_item_threephoto, parent, false);
                holder = new ThreeImageAdViewHolder(view);
                break;
            case NEWS_3://3图
                view = inflater.inflate(R.layout.layout_feedlist_item_threephoto, parent, false);
                holder = new ThreeImageNewsViewHolder(view);
                break;
            case NEWS_1:
                view = inflater.inflate(R.layout.layout_feedlist_item_onephoto, parent, false);
                holder = new SingleImageViewHolder(view);
                break;
            case LOADING:
                view = inflater.inflate(R.layout.layout_feedlist_item_loading, parent, false);
                holder = new LoadingViewHolder(view);
                break;
            case NEWS_VIDEO:
                view = inflater.inflate(R.layout.layout_feedlist_item_media, parent, false);
                holder = new VideoViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // All binding sits inside one catch of Throwable. A failure, such as a missing image entry
        // or an ad of the wrong class, is reported through AnalyticsHelper and leaves the row
        // partly filled instead of crashing.
        try {
            // The click handler keeps the position from bind time, not a live adapter position.
            // The footer gets no handler.
            if (itemClickListener != null
                    && getItemViewType(position) != LOADING) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            itemClickListener.onItemClick(position, holder.itemView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            int type = getItemViewType(position);
            // Exposure events are counted by news index, not adapter position, so ad rows above do
            // not shift which event fires.
            if ("0".equals(channelId)) {
                //曝光埋点
                if (type == NEWS_1 || type == NEWS_3 || type == NEWS_3_AD) {
                    int index = getNewsIndex(position);
                    reportExposure(index);
                }
            }

            switch (type) {
                case NEWS_1:

                    final SingleImageViewHolder singleImageViewHolder = (SingleImageViewHolder) holder;
                    // The width and height are set on every bind, so a recycled view always gets
                    // the computed size.
                    ViewGroup.LayoutParams layoutParams2 = singleImageViewHolder.image.getLayoutParams();
                    layoutParams2.height = itemHeight;
                    layoutParams2.width = itemWidth;
                    singleImageViewHolder.image.setLayoutParams(layoutParams2);
                    int index5 = getNewsIndex(position);
                    // Both branches set the alpha, divider and title colour, so a recycled row
                    // never keeps the other mode's values.
                    if (BrowserApplication.nightMode) {
                        singleImageViewHolder.image.setAlpha(0.6f);
                        //分隔线
                        singleImageViewHolder.divideLine.setBackgroundColor(context.getResources().getColor(R.color.line_news_night));
                        //标题
                        singleImageViewHolder.title.setTextColor(Color.parseColor("#999999"));
                    } else {
                        singleImageViewHolder.image.setAlpha(1f);

                        //分隔线
                        singleImageViewHolder.divideLine.setBackgroundColor(context.getResources().getColor(R.color.line_news_right));
                        //标题
                        singleImageViewHolder.title.setTextColor(Color.parseColor("#424242"));
                    }
                    singleImageViewHolder.title.setText(newsList.get(index5).getTopic());
                    singleImageViewHolder.time.setText(StatsUtil.formatDate(newsList.get(index5).getNewsdate()));
                    // The first two news items (indexes 0 and 1) show "刚刚" instead of their
                    // formatted date.
                    if (index5 < 2) {
                        singleImageViewHolder.time.setText("刚刚");
                    }
                    // The image load below reads entry 0 of getMiniimgList, so single-image items
                    // need at least one entry.
                    singleImageViewHolder.source.setText(newsList.get(index5).getNewssource());
                    //bitmap
                    ImageLoader.loadWithPlaceholder(context, newsList.get(index5).getMiniimgList().get(0).getSrc(), singleImageViewHolder.image);

                    //曝光
                    StatsUtil.reportEvent("HomeIKSShowAction");

                    // Items with abilitytype "4" on the home channel are queued for a
                    // ParadigmAPIUtil show report, using "1_" plus dnewsid and the item's request
                    // id. Each bind queues it again.
                    if ("4".equals(newsList.get(index5).getAbilitytype())&&HomeFragment.HOME_CHANNEL_ID.equals(channelId)){
                        ParadigmAPIUtil.addNeedReportNews(BrowserApplication.appContext
                                , "1_"+newsList.get(index5).getDnewsid()
                                ,"rec_show",newsList.get(index5).getRequestid(),0,0);
                        StatsUtil.reportEvent("HomeDGShowAction");
                        String logText = "达观新闻曝光——" + position;
                    }
                    // Every home-channel news row is also queued for MyCompanyDataReportUtil with
                    // the "show" action.
                    if (HomeFragment.HOME_CHANNEL_ID.equals(channelId)){
                        MyCompanyDataReportUtil.addNeedReportNewsForMyCompany(channelId
                                ,newsList.get(index5).getDnewsid(),"show","0");
                    }

                    break;
                case CSJ_AD_ITEM://穿山甲
                    CsjAdViewHolder csjAdViewHolder = (CsjAdViewHolder) holder;
                    int index4 = getGroupIndex(position);//position为列表绝对位置，index为广告列表相对位置
                    // A row whose group index is past the loaded ads is left empty.
                    if (index4 < adList.size()) {
                        TTNativeExpressAd ad = (TTNativeExpressAd) adList.get(index4);
                        if (csjAdViewHolder.adContainer != null) {
                            View expressAdView = ad.getExpressAdView();
                            if (expressAdView != null) {
                                // A View can have only one parent, and addView throws if it
                                // already has one. So the SDK view is first detached from any
                                // earlier container, for example another recycled row.
                                if (expressAdView.getParent() != null) {
                                    ((ViewGroup) expressAdView.getParent()).removeView(expressAdView);
                                }
                                // Clears whatever ad this recycled container held before.
                                csjAdViewHolder.adContainer.removeAllViews();
                                csjAdViewHolder.adContainer.addView(expressAdView);
                            }
                        }
                    }
                    break;
                case COMMON_AD_ITEM:
                    NativeExpressAdViewHolder commonAdViewHolder = (NativeExpressAdViewHolder) holder;
                    // A zero ScreenUtil.expressAdHeight keeps the height from the layout.
                    if (ScreenUtil.expressAdHeight != 0) {
                        commonAdViewHolder.adContainer.getLayoutParams().height = ScreenUtil.expressAdHeight;
                    }

                    int index2 = getGroupIndex(position);//position为列表绝对位置，index为广告列表相对位置
                    if (index2 < adList.size()) {
                        NativeExpressADView adLayout = (NativeExpressADView) adList.get(index2);
                        //容器中已是该广告则不再重新添加
                        if (commonAdViewHolder.adContainer.getChildCount() > 0 && commonAdViewHolder.adContainer.getChildAt(0) == adLayout) {
                            // This break leaves the whole switch, so the ad is not removed and
                            // added again.
                            break;
                        } else if (commonAdViewHolder.adContainer.getChildCount() > 0) {
                            commonAdViewHolder.adContainer.removeAllViews();
                        }
                        // Detached from its old parent for the same reason as in the CSJ case
                        // above.
                        if (adLayout.getParent() != null) {
                            ((ViewGroup) adLayout.getParent()).removeView(adLayout);
                        }
                        commonAdViewHolder.adContainer.addView(adLayout);
                    }
                    break;

                case NEWS_3:
                    ThreeImageNewsViewHolder threeImageViewHolder = (ThreeImageNewsViewHolder) holder;
                    // News index for this row, shared by every lookup below.
                    int right = getNewsIndex(position);


                    //隐藏百度图标
                    threeImageViewHolder.baiduIcon.setVisibility(View.GONE);
                    //设置图片高度
                    ViewGroup.LayoutParams layoutParams1 = threeImageViewHolder.image1.getLayoutParams();
                    // One LayoutParams object, taken from image1, is shared by all three images.
                    // They get the same height and image1's width, and a later change to it
                    // affects all three.
                    layoutParams1.height = itemHeight;
                    threeImageViewHolder.image1.setLayoutParams(layoutParams1);
                    threeImageViewHolder.image2.setLayoutParams(layoutParams1);
                    threeImageViewHolder.image3.setLayoutParams(layoutParams1);


                    if (BrowserApplication.nightMode) {
                        threeImageViewHolder.image1.setAlpha(0.6f);
                        threeImageViewHolder.image2.setAlpha(0.6f);
                        threeImageViewHolder.image3.setAlpha(0.6f);
                        threeImageViewHolder.divideLine.setBackgroundColor(context.getResources().getColor(R.color.line_news_night));
                        threeImageViewHolder.title.setTextColor(Color.parseColor("#999999"));
                    } else {
                        threeImageViewHolder.image1.setAlpha(1f);
                        threeImageViewHolder.image2.setAlpha(1f);
                        threeImageViewHolder.image3.setAlpha(1f);
                        threeImageViewHolder.divideLine.setBackgroundColor(context.getResources().getColor(R.color.line_news_right));
                        threeImageViewHolder.title.setTextColor(Color.parseColor("#424242"));
                    }
                    threeImageViewHolder.title.setText(newsList.get(right).getTopic());
                    threeImageViewHolder.time.setText(StatsUtil.formatDate(newsList.get(right).getNewsdate()));
                    if (right < 2) {
                        threeImageViewHolder.time.setText("刚刚");
                    }
                    // The three loads below read entries 0 to 2 of getMiniimgList, so three-image
                    // items need at least three entries.
                    threeImageViewHolder.source.setText(newsList.get(right).getNewssource());
                    //bitmap
                    ImageLoader.loadWithPlaceholder(context, newsList.get(right).getMiniimgList().get(0).getSrc(), threeImageViewHolder.image1);
                    ImageLoader.loadWithPlaceholder(context, newsList.get(right).getMiniimgList().get(1).getSrc(), threeImageViewHolder.image2);
                    ImageLoader.loadWithPlaceholder(context, newsList.get(right).getMiniimgList().get(2).getSrc(), threeImageViewHolder.image3);

                    //曝光
                    StatsUtil.reportEvent("HomeIKSShowAction");
                    // Same queued show reports as in the single-image case.
                    if ("4".equals(newsList.get(right).getAbilitytype())&&HomeFragment.HOME_CHANNEL_ID.equals(channelId)){
                        ParadigmAPIUtil.addNeedReportNews(BrowserApplication.appContext
                                , "1_"+newsList.get(right).getDnewsid()
                                ,"rec_show",newsList.get(right).getRequestid(),0,0);
                        StatsUtil.reportEvent("HomeDGShowAction");
                        String logText = "达观新闻曝光——" + position;
                    }
                    if (HomeFragment.HOME_CHANNEL_ID.equals(channelId)){
                        MyCompanyDataReportUtil.addNeedReportNewsForMyCompany(channelId
                                ,newsList.get(right).getDnewsid(),"show","0");
                    }
                    break;

                case NEWS_VIDEO:
                    VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                    int index1 = getNewsIndex(position);
                    if (BrowserApplication.nightMode) {
                        videoViewHolder.cover.setAlpha(0.6f);
                        videoViewHolder.title.setTextColor(Color.parseColor("#999999"));
                        videoViewHolder.divideLine.setBackgroundColor(context.getResources().getColor(R.color.line_news_night));
                    } else {
                        videoViewHolder.cover.setAlpha(1f);
                        videoViewHolder.divideLine.setBackgroundColor(context.getResources().getColor(R.color.line_news_right));
                        videoViewHolder.title.setTextColor(Color.parseColor("#424242"));
                    }
                    // Video rows use the video fields (name, author, duration, play count,
                    // thumbnail) instead of the topic and images.
                    videoViewHolder.title.setText(newsList.get(index1).getVideoName());
                    videoViewHolder.name.setText(newsList.get(index1).getAuthor());
                    videoViewHolder.time.setText(StatsUtil.formatDuration(newsList.get(index1).getDuration()));
                    // The play count is turned into text by string concatenation.
                    videoViewHolder.hot.setText(newsList.get(index1).getPlayCount() + "");
                    ImageLoader.loadWithPlaceholder(context, newsList.get(index1).getThumbnailUrl(), videoViewHolder.cover);
                    break;

                case LOADING:
                    LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;

                    // With network, the footer shows the text "到底啦..." and hides the image.
                    // Without network, it shows only the tinted loading image.
                    if (BrowserApplication.isNetworkOk) {
                        loadingViewHolder.loadingText.setText("到底啦...");
                        ViewUtils.setVisibility(loadingViewHolder.loadingText, View.VISIBLE);
                        ViewUtils.setVisibility(loadingViewHolder.loadingImage, View.GONE);
                    } else {
                        ViewUtils.setVisibility(loadingViewHolder.loadingText, View.GONE);
                        ViewUtils.setVisibility(loadingViewHolder.loadingImage, View.VISIBLE);
                        ViewUtils.setIconTint(loadingViewHolder.loadingImage, BrowserApplication.appContext, R.drawable.loading_browser);
                    }

                    break;
            }
        } catch (Throwable e) {
            AnalyticsHelper.reportException(context, e);
        }
    }


    /**
     * Holder for TTNativeExpressAd rows. Its container is emptied and refilled on each bind.
     */
    private class CsjAdViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout adContainer;

        public CsjAdViewHolder(View itemView) {
            super(itemView);

            adContainer = itemView.findViewById(R.id.news_csj_ad_item_framelayout);

        }
    }

    private class ExpressAdViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout adContainer;

        private ExpressAdViewHolder(View itemView) {
            super(itemView);

            adContainer = itemView.findViewById(R.id.express_ad_container);

        }
    }

    /**
     * Sets the image height once, from the outer itemHeight, when the holder is created.
     * ThreeImageNewsViewHolder instead gets it set on every bind.
     */
    private class ThreeImageAdViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView time;
        private TextView source;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private TextView divideLine;
        private ImageView baiduIcon;

        public ThreeImageAdViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.third_title);
            time = itemView.findViewById(R.id.third_time);
            source = itemView.findViewById(R.id.third_source);
            image1 = itemView.findViewById(R.id.third_img1);
            image2 = itemView.findViewById(R.id.third_img2);
            image3 = itemView.findViewById(R.id.third_img3);
            divideLine = itemView.findViewById(R.id.divideLine_third);
            baiduIcon = itemView.findViewById(R.id.thirdpic_baidu_iv);

            //设置图片高度
            ViewGroup.LayoutParams layoutParams = image1.getLayoutParams();
            layoutParams.height = itemHeight;
            image1.setLayoutParams(layoutParams);
            image2.setLayoutParams(layoutParams);
            image3.setLayoutParams(layoutParams);
        }
    }


    /**
     * Holder for NativeExpressADView rows. The bind code reuses the container's child when it is
     * already the same ad.
     */
    private class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout adContainer;

        public NativeExpressAdViewHolder(View itemView) {
            super(itemView);

            adContainer = (FrameLayout) itemView.findViewById(R.id.express_ad_container);

        }
    }

    /**
     * Views for channel "38" rows, found once per inflated layout.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView cover;
        private TextView time;
        private TextView name;
        private TextView divideLine;
        private TextView hot;


        public VideoViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title_video_tx);
            cover = itemView.findViewById(R.id.url_video_image);
            time = itemView.findViewById(R.id.time_video_tx);
            name = itemView.findViewById(R.id.name_video_tx);
            divideLine = itemView.findViewById(R.id.divideLine_video);
            hot = itemView.findViewById(R.id.hot_video_tx);

        }
    }


    /**
     * Views for three-image news rows. The bind code hides baiduIcon every time.
     */
    class ThreeImageNewsViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView time;
        private TextView source;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private TextView divideLine;
        private ImageView baiduIcon;

        public ThreeImageNewsViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.third_title);
            time = itemView.findViewById(R.id.third_time);
            source = itemView.findViewById(R.id.third_source);
            image1 = itemView.findViewById(R.id.third_img1);
            image2 = itemView.findViewById(R.id.third_img2);
            image3 = itemView.findViewById(R.id.third_img3);
            divideLine = itemView.findViewById(R.id.divideLine_third);
            baiduIcon = itemView.findViewById(R.id.thirdpic_baidu_iv);

        }
    }

    /**
     * Views for single-image news rows. Image size is set during binding, not here.
     */
    class SingleImageViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView time;
        private TextView source;
        private ImageView image;
        private TextView divideLine;

        public SingleImageViewHolder(View itemView) {
            super(itemView);


            title = itemView.findViewById(R.id.single_title);
            time = itemView.findViewById(R.id.single_time);
            source = itemView.findViewById(R.id.single_source);
            image = itemView.findViewById(R.id.single_img);
            divideLine = itemView.findViewById(R.id.divideLine_s);

        }
    }

    /**
     * Footer views. Which one is visible depends on BrowserApplication.isNetworkOk at bind time.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        private TextView loadingText;
        private ImageView loadingImage;

        public LoadingViewHolder(View itemView) {
            super(itemView);

            loadingText = (TextView) itemView.findViewById(R.id.loading_home);
            loadingImage = (ImageView) itemView.findViewById(R.id.iv_loading);
        }

    }


    /*获取新闻列表的实际绝对位置*/
    public int getNewsIndex(int position) {

        // Subtracts the ad rows above the position. Example with adInterval 5 and 3 ads: position
        // 7 is in group 1, so 7 - 1 - 1 = 5; position 16 is past every group, so 16 - 3 = 13.
        // Position 1 returns itself even though it is an ad slot.
        if (adList != null && adList.size() > 0) {//有广告的情况
            int adSize = adList.size();
            if (position <= 1) {//广告之前的
                return position ;
            } else if ((position - 1) / adInterval <= adSize - 1) {//广告之后的
                // A row in group g has g + 1 ads above it: the ad at position 1 and the ad that
                // opens each later group up to its own.
                return position - (position - 1) / adInterval - 1;
            } else {//所有广告之后的
                // Past the last group, every loaded ad lies above this row.
                return position - adSize;
            }
        } else {
            return position;
        }
    }

    /*获取新闻广告虚拟位置*/
    public int getGroupIndex(int position) {
        // Same grouping as getItemViewType. Example with adInterval 5: position 6 gives group 1,
        // position 11 gives group 2.
        return (position - 1) / adInterval;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it moves with the row, not the item, whenever rows are
        // inserted or removed above.
        return position;
    }

}
