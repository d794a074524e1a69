/*
 * Abstract base for list screens that show UrlEntity rows (bookmarks, folders and, for page type
 * 3, entries handed to the transcode store) in a RecyclerView with a bottom toolbar, a long-press
 * popup menu and a batch edit mode. Subclasses supply the rows through loadItems and remove a row
 * through deleteItem. reloadData runs loadItems on a worker thread and posts message 0 to the
 * handler, which gives the list to MyFragmentAdapter, rebuilds the drag helper and refreshes the
 * bars through updateEmptyState. The arguments "type", "isadd" and "type_from" decide which bars
 * show, whether a navigation row sits above the entries (the listOffset shift) and which menu
 * items appear. Batch actions and the folder name dialog report back through this fragment's
 * onClick, which reads the selection lists and actionType stored just before the dialog opened.
 */
package com.cy.browser.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.AddFavoriteActivity;
import com.cy.browser.BookmarkHistoryActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.FolderDetailActivity;
import com.cy.browser.UserCentreActivity;
import com.cy.browser.VideoHistoryActivity;
import com.cy.browser.adapter.ChoseFolderAdapter;
import com.cy.browser.adapter.MyFragmentAdapter;
import com.cy.browser.adapter.SearchFragmentPagerAdapter;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.entity.FolderEntity;
import com.cy.browser.utils.ItemDragHelperFactory;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.PositionLabelEntity;
import com.cy.browser.utils.RecordUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.utils.SyncManager;
import com.cy.browser.utils.ThreadManager;
import com.cy.browser.view.MaxHeightRecyclerView;
import com.cy.browser.view.dialog.ActionDialog;
import com.cy.browser.view.dialog.ConfirmDialog;
import com.cy.browser.view.dialog.RenameFolderDialog;
import com.cy.browser.view.dialog.FictionGuideDialog;
import com.cy.browser.webViewVideo.VideoHistoryStore;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.noveltranscode.BookMarkTranscodeConstants;
import com.tormetra.publiccode.noveltranscode.db.NovelTranscodeManager;
import com.tormetra.publiccode.noveltranscode.db.TranscodeDao;
import com.tormetra.publiccode.util.AnalyticsHelper;
import com.tormetra.publiccode.util.AppConfigStore;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.ClickThrottle;
import com.tormetra.publiccode.util.PermissionUtils;
import com.tormetra.publiccode.util.SafePopupWindow;
import com.tormetra.publiccode.view.BottomDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.adblockplus.libadblockplus.R;
import org.greenrobot.eventbus.EventBus;

/**
 * 基类 fragment
 * 子类任务：
 * 1、获取列表
 * 2、删除
 */
public abstract class BaseFragment extends StatisticFragment implements View.OnClickListener {
    /**
     * Current rows. reloadData replaces the whole list from the worker thread and the handler then
     * passes it to the adapter. Click, select-all and cancel handlers index it directly, so it
     * must match what the adapter shows.
     */
    private ArrayList<UrlEntity> entries = new ArrayList<>();
    /**
     * Folder list loaded when the choose-folder dialog opens. That dialog's click callback indexes
     * it by the tapped position.
     */
    private ArrayList<UrlEntity> folders = new ArrayList<>();
    private MyFragmentAdapter adapter;
    private LinearLayoutManager layoutManager;
    private GridLayoutManager gridLayoutManager;
    protected TextView titleView;
    protected View container, toolbar, indicator;
    protected View emptyView;
    public Button editButton, cancelButton, moveToFolderButton, selectAllButton, shareButton;
    public LinearLayout normalBar, editBar;
    public RecyclerView recyclerView;
    public LinearLayout addLayout;
    public Button addButton, importButton, moveButton;
    /**
     * Index into entries of the long-pressed row, already shifted by listOffset. The popup's
     * dismiss listener resets it to -1, and the delete item ignores a click while it is -1.
     */
    private int selectedPosition = -1;
    /**
     * Same index as selectedPosition, used by the edit, up, down and share items to read
     * adapter.getData(). It is not reset when the popup closes.
     */
    private int clickedPosition;
    private SafePopupWindow popupWindow;
    private Vibrator vibrator;
    /**
     * Read from the "type" argument. The code compares it with 0, 1, 2 and 3. Type 1 gets the
     * clear-all layout and history wording in the popup. Type 3 gets a restored scroll position,
     * transfer mode and no move-to-folder button.
     */
    private int pageType = 1;
    /**
     * Number of adapter rows above the entries: 1 when fromOtherPage adds the navigation row, else
     * 0. With the navigation row, a tap on adapter position 3 reads entries.get(2).
     */
    private int listOffset;
    /**
     * From the "isadd" argument. It hides every bottom bar, removes the list's bottom margin and
     * makes the popup delete go straight to deleteItem.
     */
    private boolean isAddMode = false;
    /**
     * From the "type_from" argument. It adds the navigation row, hides the video history bar and,
     * on an empty list, hides the empty view as well.
     */
    private boolean fromOtherPage = false;
    /**
     * Mirrors the select-all button label. It is true when the button reads "全选". The selection
     * listener, the select-all button and cancel keep it in step.
     */
    private boolean allUnchecked = true;
    /**
     * Entities for the next batch action. The move or share button fills it, or the popup delete
     * fills it with one folder. onClick uses and clears it on confirm or cancel.
     */
    private List<UrlEntity> selectedEntities = new ArrayList<>();
    /**
     * Checked entities gathered in page type 3. They are consumed only when onClick confirms with
     * actionType 4.
     */
    private List<UrlEntity> selectedForTransfer = new ArrayList<>();
    private AdBlockDao bookmarkDao;
    private VideoHistoryStore videoHistoryDao;
    private ItemTouchHelper itemTouchHelper;
    private RenameFolderDialog inputDialog;
    private FictionGuideDialog tipDialog;

    /**
     * It is set before showMoveDialog and read again in onClick when the dialog is confirmed, so
     * nothing may change it between the two.
     */
    private int actionType = 0; // 0-仅文件，1-仅文件夹，2-文件和文件夹，4-转码列表
    /**
     * Timestamps of the selected folders. On confirm with actionType 1 or 2, records whose parent
     * id is in this list are deleted along with the folders themselves.
     */
    private List<Long> selectedTimestamps = new ArrayList<>();


    //  权限请求
    //  权限提示区
    private RelativeLayout hintLayout;
    //  打开系统权限
    private TextView openPermissionView;
    // 关闭按钮
    private ImageView closeHintView;
    /**
     * 是否已发起SD卡权限请求
     */
    public static boolean sPermissionRequested;

    /**
     * Preferences file "LableisChanged". While its "ischanged" flag is false, the fifth navigation
     * item's title is overwritten with "视频" each time the navigation row is loaded.
     */
    private SharedPreferences labelPrefs;
    public RelativeLayout bottomLayout;
    private RelativeLayout videoHistoryBar;
    /**
     * Built without a Looper, so it posts to the looper of the thread that constructs the
     * fragment. The worker in reloadData uses it to get back to that thread before touching views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only message 0 is handled; reloadData sends it after loadItems returns.
            if (msg.what == 0) {
                // If loadItems returned null, the adapter keeps its previous data and the bars are
                // left unchanged.
                if (entries != null) {
                    adapter.setData(entries);
                    // A new drag helper is built for every load because it holds the entries list
                    // that has just been replaced. The previous one is detached first.
                    if (itemTouchHelper != null) {
                        itemTouchHelper.attachToRecyclerView(null);
                    }
                    itemTouchHelper = new ItemDragHelperFactory().createDragHelper(adapter, entries, bookmarkDao, 0L);
                    itemTouchHelper.attachToRecyclerView(recyclerView);
                    // Page type 3 restores the saved scroll position after each load.
                    // gridLayoutManager exists only once onViewCreated has run.
                    if (pageType == 3 && gridLayoutManager != null) {
                        scrollToPosition(recyclerView, ConfigPreferences.getBookmarkPosition(context));
                    }
                    adapter.setItemTouchHelper(itemTouchHelper);
                    adapter.notifyDataSetChanged();
                    // Toolbar state and the empty view depend on the new row count, so they are
                    // updated after the data change.
                    updateEmptyState(entries);
                    // The guide dialog needs the freshly loaded first entry.
                    showTipIfNeeded();

                }
            }
        }
    };

    /**
     * Last dialog built by showMoveDialog. onClick dismisses it on confirm or cancel.
     */
    private ActionDialog menuDialog;
    /**
     * Set when showAddDialog sends an unlogged user to the user centre. onResume reloads only if
     * the login type is then non-zero, and clears the flag on every resume.
     */
    private boolean pendingReload = false;
    /**
     * Entity chosen through the popup edit item. The rename branch of onClick (dialog mode 2)
     * writes the new title into it.
     */
    private UrlEntity currentEntity;
    /**
     * Navigation labels for the extra header row. They are loaded only when fromOtherPage is set.
     */
    private List<PositionLabelEntity> navItems;

    /**
     * 首次调用 reloadData 时跳过导航刷新
     */
    private boolean firstLoad = true;
    /**
     * Receives the URL of a tapped file row in openItem. While it is null, tapping a file does
     * nothing.
     */
    protected SearchFragmentPagerAdapter.OnKeywordListener keywordListener;

    /**
     * 从子线程刷新列表
     */
    public void reloadData() {
        // loadItems runs off the main thread, so subclasses may query the database there.
        ThreadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Before onViewCreated builds the adapter there is nothing to fill, so the load is
                // skipped.
                if (adapter == null) return;
                // entries is reassigned on the worker thread. The handler reads it only after the
                // message arrives, which orders the two.
                entries = loadItems();
                handler.sendEmptyMessage(0);
            }
        });
        // The navigation row is refreshed here only from the second call onward. The first call
        // comes from onViewCreated, which has just loaded navItems itself.
        if (fromOtherPage) {
            if (!firstLoad) {
                // A fresh DAO is built for each refresh. If the database is unavailable the
                // navigation refresh is skipped, but the list load above has already been queued.
                AdBlockDao dao = createBookmarkDao();
                if (dao == null) return;
                navItems = dao.getLabelsByPosition("1");
                try {
                    //视频替代
                    if (!labelPrefs.getBoolean("ischanged", false)){
                        navItems.get(4).setTitle("视频");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.setNavItems(navItems);
                adapter.notifyNavChanged();
            } else
                firstLoad = false;
        }
    }


    /**
     * 子类实现，加载列表
     *
     * @return UrlEntity 列表
     */
    public abstract ArrayList<UrlEntity> loadItems();

    /**
     * Expects fragment arguments to be set, since getInt is called on the bundle directly. The
     * three flags read here drive every visibility choice that follows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent; the fragment framework attaches the returned
        // view.
        View view = View.inflate(context, R.layout.fragment_browser_settings, null);
        Bundle parameter = getArguments();
        pageType = parameter.getInt("type");
        isAddMode = parameter.getBoolean("isadd", false);
        fromOtherPage = parameter.getBoolean("type_from", false);
        labelPrefs = context.getSharedPreferences("LableisChanged", Context.MODE_PRIVATE);
        recyclerView = view.findViewById(R.id.recyclerView);
        bottomLayout = view.findViewById(R.id.xxx);
        this.container = view;
        // toolbar and bottomLayout refer to the same view.
        toolbar = bottomLayout;
        indicator = view.findViewById(R.id.bottom_indicator);
        addLayout = view.findViewById(R.id.ll_tip);
        addButton = view.findViewById(R.id.bt_add);
        importButton = view.findViewById(R.id.img_import);
        moveButton = view.findViewById(R.id.img_move);
        editButton = view.findViewById(R.id.bt_edit);
        videoHistoryBar = view.findViewById(R.id.rlly_video_history);
        normalBar = view.findViewById(R.id.normalBar);
        editBar = view.findViewById(R.id.editBar);
        moveToFolderButton = view.findViewById(R.id.moveButton);
        selectAllButton = view.findViewById(R.id.selectAllButton);
        shareButton = view.findViewById(R.id.shareButton);
        cancelButton = view.findViewById(R.id.cancelButton);
        hintLayout = view.findViewById(R.id.hintOpensetupStorePermission);
        openPermissionView = view.findViewById(R.id.openSystemPermission);
        closeHintView = view.findViewById(R.id.closeHintView);

        // The storage hint starts hidden. It is shown only when the stored permission setting is 1
        // or 2 and the storage permissions are not yet granted. onResume repeats this check.
        hintLayout.setVisibility(View.GONE);
        initVideoHistoryDao();
        openPermissionView.setOnClickListener(v -> requestSystemPermission(v));
        closeHintView.setOnClickListener(v -> hideHint(v));
        if ((AppConfigStore.getStoragePermission(context) == 1 || AppConfigStore.getStoragePermission(context) == 2 )){
            if (!BrowserUtils.hasStoragePermission(context, PermissionUtils.storagePermissions)){
                hintLayout.setVisibility(View.VISIBLE);
            }
        }
        // Opens the played-video list. onResume decides whether this bar is visible.
        videoHistoryBar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VideoHistoryActivity.class);
                AppUtils.startActivitySafely(context,intent);
            }
        });
        // Add mode shows only the list, with no bottom bar, so the bottom margin is zero.
        if (isAddMode) {
            setListBottomMargin(0);
            videoHistoryBar.setVisibility(View.GONE);
            addLayout.setVisibility(View.GONE);
            normalBar.setVisibility(View.GONE);
        } else {
            // The 48 dp margin keeps the last rows clear of the bottom bar.
            setListBottomMargin(48);
            // Type 1 shows the add layout instead of the normal bar. The video history bar shows
            // here only when there is no navigation row.
            if (pageType == 1) {
                videoHistoryBar.setVisibility(fromOtherPage ? View.GONE : View.VISIBLE);
                addLayout.setVisibility(View.VISIBLE);
                normalBar.setVisibility(View.GONE);
            } else {
                addLayout.setVisibility(View.GONE);
                normalBar.setVisibility(View.VISIBLE);
                videoHistoryBar.setVisibility(View.GONE);
            }
            editBar.setVisibility(View.GONE);
            // Page type 3 hides the add, import and more buttons even on the normal bar.
            addButton.setVisibility(pageType == 3 ? View.GONE : View.VISIBLE);
            importButton.setVisibility(pageType == 3 ? View.GONE : View.VISIBLE);
            moveButton.setVisibility(pageType == 3 ? View.GONE : View.VISIBLE);
            // The add layout and the add button both lead to showAddDialog, whose action depends
            // on pageType.
            addLayout.setOnClickListener(v -> onAddClick(v));
            addButton.setOnClickListener(v -> onImportClick(v));
            // Import only shows a notice and records a click event.
            importButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Toast.makeText(context,"该功能尚在开发中，即将上线",Toast.LENGTH_SHORT).show();
                    BrowserUtils.showMessage("click_browser_import_export_num");
                }
            });
            moveButton.setOnClickListener(v -> onMoreClick(v));
            editButton.setOnClickListener(v -> onEditClick(v));
        }
        // The DAO stays null when the shared database is unavailable. The adapter then receives
        // null, and DAO-based actions here are guarded by null checks or exception handlers.
        AdBlockDbHelper helper = AdBlockDbHelper.getInstance();
        SQLiteDatabase database = helper.getDatabase();
        if (database != null) {
            bookmarkDao = new AdBlockDao(database, BrowserApplication.getInstance());
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reloads after returning from login or from the permission settings, then re-evaluates the
     * video history bar and the permission hint.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The login check comes first. If both flags are set, sPermissionRequested stays true
        // until a later resume.
        if (pendingReload && ConfigPreferences.getUserLoginType(context) != 0) {
            reloadData();
        }else if (sPermissionRequested){
            reloadData();
            sPermissionRequested = false;
        }
        // The video history bar shows only on page type 1 without the navigation row, and only
        // while the history store has at least one played video.
        if (!fromOtherPage && pageType == 1) {
            // The store is built again here because the database may have been unavailable when
            // the view was created.
            if (videoHistoryDao == null){
                initVideoHistoryDao();
            }
            if (videoHistoryDao != null){
                if (videoHistoryDao.getPlayedVideos().size() > 0)
                    videoHistoryBar.setVisibility(View.VISIBLE);
                else
                    videoHistoryBar.setVisibility(View.GONE);
            }
        }else {
            videoHistoryBar.setVisibility(View.GONE);
        }

        pendingReload = false;
        // Checked on each resume so that granting the permission in system settings hides the hint
        // on return.
        try {
            //权限申请提示区
            if ((AppConfigStore.getStoragePermission(context) == 1 || AppConfigStore.getStoragePermission(context) == 2 )
                    && !BrowserUtils.hasStoragePermission(context, PermissionUtils.storagePermissions)){
                hintLayout.setVisibility(View.VISIBLE);
            }else{
                hintLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter around the current, still empty, entries list, wires scrolling, click,
     * long-press and selection callbacks, then starts the first load.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new MyFragmentAdapter(context, entries, isAddMode, bookmarkDao, keywordListener);
        emptyView = view.findViewById(R.id.emptyView);
        // With the navigation row, adapter position 0 is that row, so entries start at position 1.
        if (fromOtherPage) {
            listOffset = 1;
            try {
                // Exceptions here, including a null bookmarkDao, are swallowed and navItems may
                // stay null.
                navItems = bookmarkDao.getLabelsByPosition("1");
                //视频替代
                if (!labelPrefs.getBoolean("ischanged", false)){
                    navItems.get(4).setTitle("视频");
                }
            } catch (Exception e) {
            }
            adapter.setNavItems(navItems);
        } else
            listOffset = 0;
        // A one-column grid lays rows out like a vertical list.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter has no rows yet, so this restore usually returns early; the handler repeats
        // it after the load.
        if (pageType == 3) {
            scrollToPosition(recyclerView, ConfigPreferences.getBookmarkPosition(context));
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each time scrolling changes state on page type 3, the adapter position of the
                // first visible child is stored. The next load restores it.
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    try {
                        int topItem = ((RecyclerView.LayoutParams) recyclerView.getChildAt(0).getLayoutParams()).getViewAdapterPosition();
                        if (pageType == 3) {
                            ConfigPreferences.setBookmarkPosition(context, topItem);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down hides the soft keyboard. context is cast to Activity here.
                if (dy > 0) {
                    AppUtils.hideKeyboard((Activity) context);
                }
            }
        });
        adapter.setOnItemClickListener(new MyFragmentAdapter.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                // Rapid repeated taps are dropped by ClickThrottle.
                if (!ClickThrottle.tryClick(context)) return;
                try {
                    // While the popup is open, the first tap on any row only closes it.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return;
                    }
                    if (entries == null) return;
                    int type;
                    // Folder or file is decided from the row minus the navigation row. This is the
                    // same shift as listOffset.
                    if (fromOtherPage) {
                        type = entries.get(position - 1).getFiletype();
                    } else
                        type = entries.get(position).getFiletype();
                    // Folders open FolderDetailActivity, keyed by the folder's timestamp and
                    // showing its title.
                    if (type == 1) {
                        // 跳转文件夹
                        Intent intent = new Intent(getActivity(), FolderDetailActivity.class);
                        intent.putExtra("timestamp", entries.get(position - listOffset).getTimestamp());
                        intent.putExtra("foldername", entries.get(position - listOffset).getTitle());
                        startActivity(intent);
                    } else {
                        // File rows hand their URL to the keyword listener.
                        openItem(position, listOffset);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AnalyticsHelper.reportException(context, e);
                }
            }
        });
        // 长按条目
        adapter.setOnItemLongClickListener(new MyFragmentAdapter.OnItemLongClickListener() {
            // Opens the item popup for the pressed row, or only closes it if it is already
            // showing.
            public void onItemLongClick(View view, int position) {
                if (popupWindow != null && popupWindow.isShowing()) { // 弹出菜单已打开
                    popupWindow.dismiss();
                    return;
                }

                // A new popup is built on each long press so that its items match the current
                // pageType.
                popupWindow = createPopupMenu();
                popupWindow.setFocusable(true);

                // clickedPosition indexes adapter.getData(), which holds only the entries, so the
                // navigation row is taken off. selectedPosition is what deleteItem receives.
                clickedPosition = position - listOffset;
                vibrateShort();

                int[] locations = new int[2];
                view.getLocationOnScreen(locations);

                // The popup is placed 54 dp below the top of the pressed row on screen.
                showPopupAt(view, locations[1] + BrowserUtils.dpToPx(54));

                // Set after the popup is shown, so that index is what the delete item passes to
                // deleteItem.
                selectedPosition = position - listOffset;
            }
        });

        //条目选择状态变化
        adapter.setOnSelectionChangedListener(new MyFragmentAdapter.OnSelectionChangedListener() {
            // The button label follows whether the adapter reports any checked row.
            public void onSelectionChanged(Boolean anyChecked) {
                if (anyChecked) {
                    // 显示“取消全选”按钮
                    selectAllButton.setText("取消全选");
                    allUnchecked = false;
                } else {
                    selectAllButton.setText("全选");
                    allUnchecked = true;
                }
            }
        });

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Builds the initial popup so that popupWindow is non-null before any touch checks it.
        createPopupMenu();
        popupWindow = createPopupMenu();
        // Applies the empty layout to the still empty list before the first load finishes.
        updateEmptyState(entries);
        reloadData();
    }

    private void onEditClick(View v) {
        enterEditMode();
    }

    private void onImportClick(View v) {
        showAddDialog();
    }

    private void onAddClick(View v) {
        showAddDialog();
    }

    private void onMoreClick(View view) {
        showMoreMenu(2);
    }

    /**
     * 类型为 1 时弹出清空确认框，否则已登录时同步，未登录时跳转用户中心
     */
    public void showAddDialog() {
        // Page type 1 asks for confirmation and then clears every record of type 1. Other pages
        // sync when logged in, or send the user to log in.
        if (pageType == 1) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    // The confirm button does nothing while the database is unavailable.
                    if (null == bookmarkDao) {
                        return;
                    }
                    // The in-memory list is cleared directly instead of being reloaded, so the
                    // adapter and the empty view update at once.
                    bookmarkDao.deleteRecordsByType(1);
                    try {
                        if (entries != null) entries.clear();
                        adapter.notifyDataSetChanged();
                        updateEmptyState(entries);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                }
            }, R.style.confirm_dialog);
            confirmDialog.setTitle(context.getString(R.string.browser_empty_bookmarks));
            confirmDialog.setCancelText("取消");
            confirmDialog.setConfirmText("确认");
            confirmDialog.setCancelable(true);
            confirmDialog.show();
            confirmDialog.initWindow();
        } else {
            // A login type of 0 means not logged in. The login screen is started from the Activity
            // with request code 2070, and pendingReload makes onResume reload afterwards.
            if (ConfigPreferences.getUserLoginType(context) != 0) {
                SyncManager.getInstance().startSync();
            } else {
                pendingReload = true;
                Intent intent = new Intent(context, UserCentreActivity.class);
                intent.putExtra("from", 1);
                ((Activity) context).startActivityForResult(intent, 2070);
            }
        }
    }

    /**
     * 随着底部布局变化，调整 List 底部 margin
     *
     * @param height 底部栏高度
     */
    private void setListBottomMargin(int height) {
        // Replaces all margins with a bottom margin of height dp converted to pixels. The list's
        // layout params must be RelativeLayout params.
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        int m = BrowserUtils.dpToPx(height);
        ll.setMargins(0, 0, 0, m);
        recyclerView.setLayoutParams(ll);
    }

    /**
     * 更多 菜单选项
     *
     * @param type 1 显示第一组选项，其他值显示第二组选项
     */
    public void showMoreMenu(int type) {
        // Builds a full-width bottom sheet. Type 1 shows a group of three items that only close
        // the sheet. Any other type shows create folder, add favourite and a cloud item that only
        // closes the sheet.
        final BottomDialog bottomPopupDialog;
        bottomPopupDialog = new BottomDialog(getActivity(), R.style.ActionSheetDialogStyle);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_popup_more, null);
        LinearLayout shuqianLayout = v.findViewById(R.id.linear_shuqian);
        LinearLayout suozaiLayout = v.findViewById(R.id.linear_suozai);
        TextView shuqianDaoru = v.findViewById(R.id.tv_daoru);
        TextView shuqianDaochu = v.findViewById(R.id.tv_daochu);
        TextView shuqianQingkong = v.findViewById(R.id.tv_qingkong);

        TextView biaotiEdit = v.findViewById(R.id.tv_biaoti);
        TextView addFolder = v.findViewById(R.id.tv_folder);
        TextView suozaiClound = v.findViewById(R.id.tv_cloud);
        if (type == 1) {
            shuqianLayout.setVisibility(View.VISIBLE);
            suozaiLayout.setVisibility(View.GONE);
            shuqianDaoru.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomPopupDialog.dismiss();
                }
            });
            shuqianDaochu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomPopupDialog.dismiss();
                }
            });
            shuqianQingkong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomPopupDialog.dismiss();
                }
            });
        } else {
            shuqianLayout.setVisibility(View.GONE);
            suozaiLayout.setVisibility(View.VISIBLE);
            biaotiEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomPopupDialog.dismiss();
                    // The dialog is reused while it exists. Its buttons report to this fragment's
                    // onClick, where mode 1 creates a new folder.
                    if (inputDialog == null)
                        inputDialog = new RenameFolderDialog(context, v1 -> BaseFragment.this.onClick(v1), 1);
                    inputDialog.show();
                }
            });
            addFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomPopupDialog.dismiss();
                    // Collect type 3 with parent id 0 opens the favourite screen for the top
                    // level.
                    Intent intent = new Intent(getActivity(), AddFavoriteActivity.class);
                    intent.putExtra("collecttype", 3);
                    intent.putExtra("parentfileid", 0);
                    intent.putExtra("createfoldername", "收藏");
                    startActivity(intent);
                }
            });
            suozaiClound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomPopupDialog.dismiss();
                }
            });
        }
        // The content view must be set before its layout params are read, or getLayoutParams would
        // have nothing to resize.
        bottomPopupDialog.setContentView(v);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        v.setLayoutParams(layoutParams);
        bottomPopupDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomPopupDialog.getWindow().setWindowAnimations(R.style.ActionSheetDialogAnimation);
        bottomPopupDialog.show();
    }




    /**
     * Lets the host close the popup on any touch. It returns true only when the popup was showing
     * and has been dismissed.
     */
    public boolean dismissPopupOnTouch(int actionMasked, float x, float y) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Builds the long-press menu. Page type 1 shows only the history delete item. Other types show
     * delete, edit, move up, move down and send to homepage. Page type 3 then hides edit and both
     * move items and relabels delete.
     */
    private SafePopupWindow createPopupMenu() {
        View v = View.inflate(context, R.layout.pop_favorite_menu_view, null);
        TextView delete = v.findViewById(R.id.tv_delect_favorite);
        TextView edit = v.findViewById(R.id.tv_edit_favorite_name);
        TextView up = v.findViewById(R.id.tv_favorite_up);
        TextView down = v.findViewById(R.id.tv_favorite_down);
        TextView share = v.findViewById(R.id.tv_bookmarks_homepage);

        // Any type other than 1 gets the favourite wording and the extra items.
        boolean isFavorite = pageType != 1;
        delete.setText(context.getString(isFavorite ? R.string.zh_menu_delete : R.string.zh_delect_history));
        if (edit != null) {
            edit.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
            up.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
            down.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
            share.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
        }
        // For page type 3 only delete and send to homepage stay visible.
        if (pageType == 3) {
            edit.setVisibility(View.VISIBLE);
            edit.setVisibility(View.GONE);
            up.setVisibility(View.GONE);
            down.setVisibility(View.GONE);
            delete.setText("删除此书签");
        }
        share.setOnClickListener( v1 -> shareToHomePage(v1));
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means the popup has already closed, so there is no target.
                if (selectedPosition == -1) return;
                // Add mode and page types other than 0 and 2 delete directly. On types 0 and 2 a
                // folder goes through the confirm dialog with actionType 1, so its children are
                // removed too, while a file is deleted at once.
                if (isAddMode || !(pageType == 0 || pageType == 2)) {
                    deleteItem(selectedPosition);
                } else { // 文件夹先弹出批量操作菜单，文件直接删除
                    UrlEntity entity = adapter.getData().get(clickedPosition);
                    if (entity.getFiletype() == 1) {
                        selectedTimestamps.clear();
                        selectedEntities.clear();
                        selectedTimestamps.add(entity.getTimestamp());
                        actionType = 1;
                        selectedEntities.add(entity);
                        showMoveDialog(actionType);
                    }
                    if (entity.getFiletype() == 0) {
                        actionType = 0;
                        deleteItem(selectedPosition);
                    }
                }
                // Dismissing resets selectedPosition to -1 through the dismiss listener, which is
                // why the index is used before this call.
                popupWindow.dismiss();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A file opens the favourite editor with the entity. A folder opens the name
                // dialog in mode 2, pre-filled with the current title, and onClick later renames
                // currentEntity.
                currentEntity = adapter.getData().get(clickedPosition);
                if (currentEntity.getFiletype() == 0) {
                    Intent intent = new Intent(getActivity(), AddFavoriteActivity.class);
                    intent.putExtra("collecttype", 1);
                    intent.putExtra("UrlEntity", currentEntity);
                    intent.putExtra("parentfileid", 0);

                    intent.putExtra("createfoldername", "收藏");
                    startActivity(intent);
                } else {
                    if (inputDialog == null)
                        inputDialog = new RenameFolderDialog(context, v1 -> BaseFragment.this.onClick(v1), 2);
                    inputDialog.setInputText(currentEntity.getTitle());
                    inputDialog.show();
                }
                popupWindow.dismiss();
            }
        });

        // Direction 1 moves the row up and 2 moves it down. Failures are printed and the popup
        // still closes.
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    UrlEntity entity = adapter.getData().get(clickedPosition);
                    moveEntityOrder(entity, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popupWindow.dismiss();
            }
        });
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    UrlEntity entity = adapter.getData().get(clickedPosition);
                    moveEntityOrder(entity, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popupWindow.dismiss();
            }
        });
        // The popup is fixed at 125 by 176 dp and closes when the user touches outside it.
        SafePopupWindow popup = new SafePopupWindow(v);
        int width = BrowserUtils.dpToPx(125);
        int height = BrowserUtils.dpToPx(176);
        popup.setWidth(width);
        popup.setHeight(height);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                selectedPosition = -1;
            }
        });
        return popup;
    }

    /**
     * 调整条目排序
     *
     * @param entity    要移动的条目
     * @param direction 1 上移，2 下移
     */
    private void moveEntityOrder(UrlEntity entity, int direction){
        // RecordUtils computes the new order value from the DAO, the direction and the entity's
        // parent id. The entity is saved with update mode 2, then the list is reloaded from the
        // database.
        long order = RecordUtils.computeOrder(bookmarkDao,direction,entity.getParentfileid());
        entity.setOrderby(order);
        bookmarkDao.updateRecord(entity,2);
        reloadData();
    }

    /**
     * 打开条目对应的网址
     *
     * @param position 在列表中位置
     * @param offset   列表头部占用的条目数
     */
    private void openItem(final int position, final int offset) {
        // A negative index means the tap was on the navigation row, so nothing opens.
        int p = position - offset;
        if (p < 0) {
            return;
        }
        if (keywordListener != null && entries != null && entries.size() > 0) {
            String url = entries.get(p).getUrl();
            // Page type 3 also opens the URL itself through AppUtils, and still passes it to the
            // listener below.
            if (pageType == 3) {
                AppUtils.openUrl(context, url);
            }
            boolean hasProtocol = url.contains("://");
            if (!hasProtocol) {
                url = "http://" + url;
            }
            keywordListener.onKeywordSelected(url);
        }
    }

    private void vibrateShort() {
        // The pattern waits 0 ms, vibrates 50 ms and then has zero-length steps. Repeat index -1
        // plays it once.
        long[] pattern = {0, 50, 0, 0};
        vibrator.vibrate(50);
        vibrator.vibrate(pattern, -1);
    }

    private void showPopupAt(View view, int top) {
        try {
            // The popup's left edge is placed at the row's width minus 117 dp, so it opens near
            // the row's right side. Exceptions while showing are printed.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, view.getWidth() - BrowserUtils.dpToPx(117), top);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 子类实现删除选中条目
     *
     * @param position 已选位置
     */
    public abstract void deleteItem(final int position);

    /**
     * 创建书签数据访问对象，数据库不可用时返回 null
     */
    protected AdBlockDao createBookmarkDao() {
        // Each call wraps the shared database in a new DAO and returns null if the database is
        // unavailable. onClick dereferences the result directly, so a null ends in its exception
        // handler.
        AdBlockDbHelper helper = AdBlockDbHelper.getInstance();
        SQLiteDatabase database = helper.getDatabase();
        if (database == null) return null;
        return new AdBlockDao(database, context);
    }


    /**
     * Swaps the normal bar for the edit bar, disables the list view, binds the edit-bar buttons
     * and flips adapter.editMode. A second call would flip the mode back off.
     */
    public void enterEditMode() {
        normalBar.setVisibility(View.GONE);
        editBar.setVisibility(View.VISIBLE);
        recyclerView.setEnabled(false);
        moveToFolderButton.setVisibility(pageType == 3 ? View.GONE : View.VISIBLE);

        moveToFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving requires at least one checked row and refuses the whole selection if any
                // checked row is a folder.
                if (adapter == null) return;
                selectedEntities = adapter.getCheckedEntities();
                if (selectedEntities.size() == 0) {
                    BrowserUtils.showMessage(getActivity().getString(R.string.no_select_txt));
                } else {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        if (selectedEntities.get(i).getFiletype() == 1) {
                            BrowserUtils.showMessage(getActivity().getString(R.string.no_support_move_txt));
                            return;
                        }
                    }
                    showChooseFolderDialog(selectedEntities);
                }
            }
        });

        // 全选
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select-all acts only in edit mode. It sets isCheck on every entry directly,
                // which does not go through the selection listener, so allUnchecked is updated
                // here.
                if (adapter.editMode) {
                    if (allUnchecked) {
                        // 全选列表中所有的条目
                        selectAllButton.setText("取消全选");
                        if (entries != null) {
                            for (int i = 0; i < entries.size(); i++) {
                                entries.get(i).isCheck = true;
                            }
                        }
                        allUnchecked = false;
                    } else {
                        // 取消全选列表中所有的条目
                        selectAllButton.setText("全选");
                        if (entries != null) {
                            for (int i = 0; i < entries.size(); i++) {
                                entries.get(i).isCheck = false;
                            }
                        }
                        allUnchecked = true;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isContainDir = false;
                boolean isContainfile = false;
                // The share button starts a batch action. Page type 3 transfers the checked rows;
                // other pages delete them after the type-dependent confirm dialog.
                selectedEntities = adapter.getCheckedEntities();
                if (selectedEntities.size() == 0) {
                    BrowserUtils.showMessage(pageType == 3 ? getActivity().getString(R.string.select_at_lest_one_operation) :
                            getActivity().getString(R.string.select_at_lest_one_share));
                    return;
                }

                if (pageType == 3) {
                    selectedForTransfer = adapter.getCheckedEntities();
                    actionType = 4; // transfer type
                } else {
                    // Folder timestamps are collected afresh into selectedTimestamps and kept until
                    // onClick confirms or cancels. If the selection has neither files nor folders,
                    // actionType keeps its previous value.
                    selectedTimestamps.clear();
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        if (selectedEntities.get(i).getFiletype() == 1) {
                            selectedTimestamps.add(selectedEntities.get(i).getTimestamp());
                            isContainDir = true;
                        }
                        if (selectedEntities.get(i).getFiletype() == 0) {
                            isContainfile = true;
                        }
                    }
                    if (isContainDir == true && isContainfile == true) {
                        actionType = 2;
                    } else if (isContainDir == true && isContainfile == false) {
                        actionType = 1;
                    } else if (isContainDir == false && isContainfile == true) {
                        actionType = 0;
                    }
                }
                showMoveDialog(actionType);
            }
        });

        // Leaving edit mode happens only when there are entries. It unchecks everything, restores
        // the normal bar and flips editMode back.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (entries != null && entries.size() > 0) {
                    selectAllButton.setText("全选");
                    for (int i = 0; i < entries.size(); i++) {
                        entries.get(i).isCheck = false;
                    }
                    allUnchecked = true;
                    normalBar.setVisibility(View.VISIBLE);
                    editBar.setVisibility(View.GONE);
                    recyclerView.setEnabled(true);
                    adapter.editMode = !adapter.editMode;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Page type 3 puts the adapter in transfer mode along with edit mode.
        adapter.editMode = !adapter.editMode;
        adapter.setTransferMode(pageType == 3);
        adapter.notifyDataSetChanged();
    }

    /**
     * Positions past the last adapter row are ignored. With 5 rows, pos 5 fails the check because
     * 4 < 5, and the method returns without scrolling.
     */
    private void scrollToPosition(RecyclerView recyclerView, int pos) {
        try {
            if (adapter.getData().size() - 1 < pos) return;
            recyclerView.scrollToPosition(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the empty view, list visibility, bars and button states from the row count and flags. A
     * null list leaves everything as it is.
     */
    public void updateEmptyState(ArrayList<UrlEntity> items) {
        if (items == null)
            return;
        // Add mode shows only the list or the empty view, with no bars and no bottom margin.
        if (isAddMode) {
            addLayout.setVisibility(View.GONE);
            videoHistoryBar.setVisibility(View.GONE);
            normalBar.setVisibility(View.GONE);
            editBar.setVisibility(View.GONE);
            setListBottomMargin(0);
            emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
        } else {
            setListBottomMargin(48);
            if (items.size() == 0) {
                // With the navigation row, an empty list hides the empty view and all bars but
                // keeps the RecyclerView visible, so the navigation row still shows.
                if (fromOtherPage) {
                    emptyView.setVisibility(View.GONE);
                    addLayout.setVisibility(View.GONE);
                    normalBar.setVisibility(View.GONE);
                    editBar.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    // On page type 1 an empty list keeps the add layout so the user can still act
                    // on the page.
                    if (pageType == 1) {
                        addLayout.setVisibility(View.VISIBLE);
                        normalBar.setVisibility(View.GONE);
                        editBar.setVisibility(View.GONE);
                    } else {
                        addLayout.setVisibility(View.GONE);
                        videoHistoryBar.setVisibility(View.GONE);
                        // The normal bar returns only if the edit bar is not open.
                        if (editBar.getVisibility() == View.GONE)
                            normalBar.setVisibility(View.VISIBLE);
                        else
                            normalBar.setVisibility(View.GONE);
                        // The disabled text colour depends on night mode. All four edit buttons
                        // are disabled while the list is empty.
                        int colorValue = Color.parseColor(BrowserApplication.nightMode ? "#353c41" : "#C8C8C8");
                        editButton.setTextColor(colorValue);
                        editButton.setClickable(false);
                        editButton.setEnabled(false);

                        moveToFolderButton.setTextColor(colorValue);
                        moveToFolderButton.setClickable(false);
                        moveToFolderButton.setEnabled(false);

                        selectAllButton.setTextColor(colorValue);
                        selectAllButton.setClickable(false);
                        selectAllButton.setEnabled(false);

                        shareButton.setTextColor(colorValue);
                        shareButton.setClickable(false);
                        shareButton.setEnabled(false);
                    }
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                addButton.setVisibility(pageType == 3 ? View.GONE : View.VISIBLE);
                importButton.setVisibility(pageType == 3 ? View.GONE : View.VISIBLE);
                moveButton.setVisibility(pageType == 3 ? View.GONE : View.VISIBLE);
                if (pageType == 1) {
                    addLayout.setVisibility(View.VISIBLE);
                    normalBar.setVisibility(View.GONE);
                    editBar.setVisibility(View.GONE);
                } else {
                    addLayout.setVisibility(View.GONE);
                    videoHistoryBar.setVisibility(View.GONE);
                    if (editBar.getVisibility() == View.GONE)
                        normalBar.setVisibility(View.VISIBLE);
                    else
                        normalBar.setVisibility(View.GONE);
                    // Rows are present, so the edit, select-all and share buttons are enabled with
                    // the theme colour.
                    int colorValue = BrowserApplication.nightMode ? context.getResources().getColor(R.color.tv_night) : context.getResources().getColor(R.color.tv_title_color);
                    editButton.setTextColor(colorValue);
                    editButton.setClickable(true);
                    editButton.setEnabled(true);

                    selectAllButton.setTextColor(colorValue);
                    selectAllButton.setClickable(true);
                    selectAllButton.setEnabled(true);

                    shareButton.setTextColor(colorValue);
                    shareButton.setClickable(true);
                    shareButton.setEnabled(true);

                    cancelButton.setTextColor(colorValue);

                    // The move button is enabled only when the list holds at least one folder;
                    // otherwise its state is left unchanged.
                    boolean isCotainFolder = false;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getFiletype() == 1) {
                            isCotainFolder = true;
                        }
                    }
                    if (isCotainFolder) {
                        moveToFolderButton.setTextColor(colorValue);
                        moveToFolderButton.setClickable(true);
                        moveToFolderButton.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Opens the writable transcode database through NovelTranscodeManager and returns null if it
     * cannot be opened.
     */
    protected TranscodeDao createTranscodeDao() {
        NovelTranscodeManager helper = NovelTranscodeManager.getInstance(context);
        SQLiteDatabase database = helper.getWritableDatabase();
        if (database == null) return null;
        return new TranscodeDao(database, context);
    }


    /**
     * The ActionDialog uses style 4 and a message chosen by actionType. Its confirm and cancel
     * buttons call back into this fragment's onClick.
     */
    private void showMoveDialog(int actionType) {
        ActionDialog.Builder builder = new ActionDialog.Builder(getActivity());
        builder.setOwner(this);  // 设置事件回调监听
        builder.setStyle(4);
        builder.setMessageRes(actionType);
        menuDialog = builder.build();
        menuDialog.show();
    }


    /**
     * Handles the buttons of the batch dialog and of the folder name dialog; each is matched by
     * its view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancelling drops the pending selection but leaves selectedForTransfer as it was.
            case R.id.cancel_delete:
                //取消批量操作
                selectedTimestamps.clear();
                selectedEntities.clear();
                menuDialog.dismiss();
                break;
            case R.id.confirm_delete:
                //确认批量操作
                try {
                    // actionType 4 transfers the checked rows to the transcode store. 0 deletes
                    // files only. 1 and 2 also delete every record whose parent id is a selected
                    // folder's timestamp.
                    if (this.actionType == 4) {
                        createTranscodeDao().transferEntries(selectedForTransfer);
                    } else if (this.actionType == 0) {
                        createBookmarkDao().deleteRecords(selectedEntities);
                    } else {
                        createBookmarkDao().deleteRecords(selectedEntities);
                        createBookmarkDao().deleteRecordsByParentIds(selectedTimestamps);
                    }
                    // Selections are cleared only after the database calls succeed. A logged-in
                    // user's data is then marked unsynced.
                    selectedForTransfer.clear();
                    selectedTimestamps.clear();
                    selectedEntities.clear();
                    reloadData();

                    if (ConfigPreferences.getUserLoginType(context) != 0)
                        SyncManager.getInstance().setSynced(false);
                } catch (SQLiteFullException e) {
                    Toast.makeText(context, "存储空间已满，请及时清理", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
                menuDialog.dismiss();
                break;
            // The dialog is dropped so the next open builds a new one with the mode that caller
            // needs.
            case R.id.iv_add_folder_close:
                inputDialog.dismiss();
                inputDialog = null;
                break;

            case R.id.dialog_folder_bt_cancel:
                inputDialog.dismiss();
                inputDialog = null;
                break;
            case R.id.dialog_folder_bt_ok:

                try {
                    // An empty name and a name equal to any existing folder title (exact match)
                    // are rejected. Both return with the dialog still open.
                    EditText etNewName = inputDialog.getInput();
                    AdBlockDao bdao = createBookmarkDao();
                    ArrayList<UrlEntity> folderEntries = bdao.getFolders();
                    String newName = etNewName.getText().toString();
                    if (newName.equals("")) {
                        BrowserUtils.showToast(context.getString(R.string.blank_file_name_txt));
                        return;
                    }
                    boolean isRepeat = false;
                    for (UrlEntity entry : folderEntries) {
                        if (newName.equals(entry.getTitle())) {
                            isRepeat = true;
                            break;
                        }
                    }
                    if (isRepeat == true) {
                        BrowserUtils.showToast(context.getString(R.string.rename_folder_exists));
                        return;
                    }
                    int dialogmode = inputDialog.getMode();
                    // Mode 1 creates a top-level folder keyed by the current time. When
                    // computeOrder returns -1, the timestamp is used as the order value.
                    if (dialogmode == 1) {
                        UrlEntity entity = new UrlEntity();
                        entity.setTitle(newName);
                        entity.setTimestamp(System.currentTimeMillis());
                        entity.setType(2);
                        entity.setFiletype(1);
                        try {
                            long order = RecordUtils.computeOrder(bookmarkDao,3,entity.getParentfileid());
                            entity.setOrderby(order == -1 ? entity.getTimestamp() : order);
                            bookmarkDao.insertRecord(entity);
                            BrowserUtils.showToast(context.getString(R.string.create_folder_success_txt));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Mode 2 renames the entity chosen through the popup edit item. A failed
                        // update is silently skipped and the success toast is not shown.
                        currentEntity.setTitle(newName);
                        try {
                            bookmarkDao.updateRecordTitle(currentEntity);
                            BrowserUtils.showToast(context.getString(R.string.modify_folder_name));
                        } catch (Exception e) {
                        }

                    }
                    // The input is cleared and the dialog dropped before reloading, so the list
                    // shows the new or renamed folder. Any exception in this block shows a retry
                    // notice instead.
                    etNewName.setText("");
                    inputDialog.dismiss();
                    inputDialog = null;
                    reloadData();
                } catch (Exception e) {
                    try {
                        Toast.makeText(context.getApplicationContext(), "失败，请重试", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Lists all folders in a bottom sheet. Tapping one moves the given entities under that
     * folder's timestamp and reloads. The local recyclerView and adapter are separate from the
     * fragment's fields of the same names.
     */
    private void showChooseFolderDialog(final List<UrlEntity> entities) {

        folders = bookmarkDao.getFolders();
        final BottomDialog bottomPopupDialog;
        bottomPopupDialog = new BottomDialog(getActivity(), R.style.ActionSheetDialogStyle);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_choose_folder, null);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        MaxHeightRecyclerView recyclerView = v.findViewById(R.id.rv_folderlist);
        recyclerView.setLayoutManager(layoutManager);
        ChoseFolderAdapter adapter = new ChoseFolderAdapter(folders, getActivity());
        recyclerView.setAdapter(adapter);
        TextView cancel = v.findViewById(R.id.tv_cancel);
        adapter.setOnFolderClickListener(new ChoseFolderAdapter.OnFolderClickListener() {
            @Override
            public void onFolderClick(View view, int postition) {
                long timestamp = folders.get(postition).getTimestamp();
                bookmarkDao.moveRecordsToParent(entities, timestamp);
                BrowserUtils.showMessage(context.getString(R.string.move_to_folder_success));
                reloadData();
                bottomPopupDialog.dismiss();

            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomPopupDialog.dismiss();
            }
        });

        bottomPopupDialog.setContentView(v);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        v.setLayoutParams(layoutParams);
        bottomPopupDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomPopupDialog.getWindow().setWindowAnimations(R.style.ActionSheetDialogAnimation);
        bottomPopupDialog.show();
    }

    /**
     * Sends a file row to the homepage navigation; folders are refused.
     */
    private void shareToHomePage(View view) {
        UrlEntity entity = adapter.getData().get(clickedPosition);
        if (entity.getFiletype() != 0) {
            Toast.makeText(context, "文件夹不能发送哦！", Toast.LENGTH_SHORT).show();
            popupWindow.dismiss();
            return;
        }
        FolderEntity navEntity = new FolderEntity();
        // An empty title falls back to the URL. Either text is replaced by its truncated form when
        // truncateText returns non-null.
        if (entity.getTitle().isEmpty()) {
            navEntity.setTitle(BrowserUtils.truncateText(entity.getUrl()) == null ? entity.getUrl() : BrowserUtils.truncateText(entity.getUrl()));
        } else {
            navEntity.setTitle(BrowserUtils.truncateText(entity.getTitle()) == null ? entity.getTitle() : BrowserUtils.truncateText(entity.getTitle()));
        }
        new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        // The navigation icon points at the favicon of the row's host.
        navEntity.setTag("http://" + BrowserUtils.getHost(entity.getUrl()) + "/favicon.ico");
        navEntity.setUrl(entity.getUrl());
        // An existing homepage entry with the same URL blocks the insert. That path returns
        // without closing the popup.
        List<FolderEntity> autoNavList = bookmarkDao.getPosition3Labels();
        for (FolderEntity navEntities : autoNavList) {
            if ((navEntities.getUrl()).equals(entity.getUrl())) {
                Toast.makeText(context, "主页已存在相同导航！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        //此时url不重复则执行发送到主页操作
        boolean b = bookmarkDao.insertFolderAd(navEntity);
        if (b) {
            // A successful insert posts the sticky "refreshLable" event so subscribers reload the
            // homepage labels.
            EventBus.getDefault().postSticky("refreshLable");
            Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
        }
        popupWindow.dismiss();
    }

    /**
     * Leaves videoHistoryDao null when the database is unavailable. onResume tries again.
     */
    private void initVideoHistoryDao() {
        AdBlockDbHelper helper = AdBlockDbHelper.getInstance();
        SQLiteDatabase database = helper.getDatabase();
        if (database != null) {
            videoHistoryDao = new VideoHistoryStore(database, BrowserApplication.getInstance());
        }
    }

    /**
     * 满足条件时显示引导弹窗
     */
    private void showTipIfNeeded() {
        // Reads "type" from the arguments again into a local that shadows the field. It runs after
        // every load, so each load that meets the conditions builds and shows a new dialog.
        Bundle bundle = getArguments();
        if (bundle == null) return;
        int pageType = bundle.getInt("type");
        int state = BookMarkTranscodeConstants.getTranscodeState(context);
        boolean isHistory = context instanceof BookmarkHistoryActivity;
        // The guide needs page type 0, at least one entry, transcode state 3 and a host of
        // BookmarkHistoryActivity. It is built around the first entry.
        if (pageType == 0 && entries.size() > 0 && state == 3 && isHistory) {
            UrlEntity bookmark = entries.get(0);
            tipDialog = new FictionGuideDialog(context,bookmark);
            tipDialog.setListener(new FictionGuideDialog.GuideListener() {
            });
            tipDialog.show();
        }
    }

    /**
     * 未开启SD卡权限，点击区域事件
     */
    private void requestSystemPermission(View view) {
        // The flag makes the next onResume reload the list. The settings screen is opened with
        // request code 5000.
        sPermissionRequested = true;
        BrowserUtils.openStoragePermissionSettings((Activity) context, 5000);
    }

    /**
     * 未开启SD卡权限，关闭区域事件
     */
    private void hideHint(View view) {
        // Hides the hint only until the next onResume, which checks the permission again.
        hintLayout.setVisibility(View.GONE);
    }


}
