/*
 * Shows the bookmarks and subfolders stored under one parent folder and lets the user open,
 * reorder, rename, move and delete them. Every data change goes through urlDao and is followed by
 * refreshList, which reloads urlEntities from the database, switches between the empty view and
 * the list, and re-attaches a drag helper. A long press records selectedPosition and opens a
 * per-row popup menu whose actions read that index. The edit bar's buttons work on the rows the
 * adapter reports as checked. Deleting takes two steps: a delete action fills selectedEntities and
 * selectedTimestamps and sets deleteType, then the confirm_delete or cancel_delete branch of
 * onClick uses and clears them.
 */
package com.cy.browser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.adapter.ChoseFolderAdapter;
import com.cy.browser.adapter.FolderDetailAdapter;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.fragment.BaseFragment;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.utils.ItemDragHelperFactory;
import com.cy.browser.utils.RecordUtils;
import com.cy.browser.utils.SyncManager;
import com.cy.browser.view.MaxHeightRecyclerView;
import com.cy.browser.view.dialog.ActionDialog;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.SafePopupWindow;
import com.tormetra.publiccode.view.BottomDialog;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

public class FolderDetailActivity extends RootActivity implements View.OnClickListener {
    /**
     * Built in initViews from the shared database and stays null when no database is returned;
     * every read and write on this screen goes through it.
     */
    private AdBlockDao urlDao;
    /**
     * Static, so it is shared across instances; onResume reloads the list once while it is true
     * and then clears it.
     */
    public static boolean needsRefresh = false;
    /**
     * Timestamp of the open folder, used as the parent id for loading, moving, reordering and
     * adding entries.
     */
    private long parentFileId;
    private String folderName;
    /**
     * Adapter position of the last long-pressed row, set before the popup menu shows; every menu
     * action reads the entity at this index.
     */
    private int selectedPosition;
    private LinearLayoutManager layoutManager;
    private FolderDetailAdapter adapter;
    private SafePopupWindow popupMenu;
    private RecyclerView recyclerView;
    private RelativeLayout backLayout;
    private TextView titleText;
    private LinearLayout emptyView;

    private LinearLayout normalBar;
    private Button selectAllButton, deleteButton, cancelButton,moveButton;
    /**
     * Rows last loaded by refreshList; the same list goes to the adapter and the drag helper, and
     * select-all and cancel set isCheck on its elements.
     */
    private ArrayList<UrlEntity> urlEntities = new ArrayList<UrlEntity>();
    /**
     * True when the next select-all press checks every row, false when it unchecks them; the
     * cancel button resets it to true.
     */
    private boolean selectAllNext=true;
    private TextView editButton;
    private LinearLayout editBar;
    private ActionDialog dialog;
    private List<?> pendingItems = new ArrayList<>();
    /**
     * Move targets shown by showFolderPicker; click positions from ChoseFolderAdapter index
     * straight into it.
     */
    private ArrayList<UrlEntity> folderList = new ArrayList<>();

/**
 * Builds the list of folders the given entities can move to. The bottom-sheet list is always led
 * by a synthetic root entry; the folder currently open and the folders being moved are left out.
 */
private void showFolderPicker(List<UrlEntity>entities) {

    folderList = urlDao.getFolders();
    // Removing by index while counting downward skips no element. The open folder and the folders
    // being moved are dropped.
    for (int i = folderList.size() - 1; i >= 0; i--) {
        // A folder's timestamp serves as its id, so it is compared with the open folder's id and
        // with the timestamps of moved folders.
        long id = Long.valueOf( folderList.get(i).getTimestamp());
        if (id == parentFileId || isMovedFolder(entities, id)) {
            folderList.remove(i);
        }
    }
    UrlEntity urlEntity;
    urlEntity=new UrlEntity();
    urlEntity.setTitle("收藏");
    long date = System.currentTimeMillis();
    // Timestamp 0 is the id the click handler reads for this entry, so choosing it moves the
    // entries to parent id 0.
    urlEntity.setTimestamp(0);
    urlEntity.setType(2);
    urlEntity.setOrderby( date);

    folderList.add(0,urlEntity);

    BottomDialog folderDialog = new BottomDialog(this, R.style.folder_picker_dialog);
    View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_folder_picker, null);
    //设置RecyclerView
    layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    MaxHeightRecyclerView recyclerView = contentView.findViewById(R.id.recycler);
    recyclerView.setLayoutManager(layoutManager);
    // This recyclerView and this adapter are locals that shadow the fields of the same name, so
    // the main list is left as it is.
    ChoseFolderAdapter adapter = new ChoseFolderAdapter(folderList, this);
    recyclerView.setAdapter(adapter);
    TextView titleView = contentView.findViewById(R.id.dialog_title);
    //设置点击监听事件
    adapter.setOnFolderClickListener(new ChoseFolderAdapter.OnFolderClickListener() {
        @Override
        public void onFolderClick(View view, int position) {
            // The dialog closes before the move runs.
            folderDialog.dismiss();

            // 处理选中的文件夹
            long targetFolderId = folderList.get(position).getTimestamp();
            // Moves the entities passed to showFolderPicker under the chosen folder's timestamp.
            urlDao.moveRecordsToParent(entities, targetFolderId);

            BrowserUtils.showToast(getString(R.string.folder_move_success));
            // Reloads the open folder from the database so the list reflects the move.
            refreshList();
            BaseFragment.sPermissionRequested=true;
        }

    });
    // Tapping the title closes the picker without moving anything.
    titleView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            folderDialog.dismiss();
        }
    });
    //设置弹窗样式
    folderDialog.setContentView(contentView);
    // setContentView must come first: a view inflated with a null parent has no layout params
    // until it is attached, so reading them earlier would yield null. The width is then stretched
    // to the full screen width in pixels.
    ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
    layoutParams.width = getResources().getDisplayMetrics().widthPixels; // 直接修改现有LayoutParams
    contentView.setLayoutParams(layoutParams);
    // Pins the sheet to the bottom edge of the screen.
    folderDialog.getWindow().setGravity(Gravity.BOTTOM);
    folderDialog.getWindow().setWindowAnimations(R.style.folder_picker_dialog_anim);
    folderDialog.show();
}

    /**
     * Returns true when some entity is a folder (filetype 1) whose timestamp equals id; plain
     * entries never match, and an empty list gives false.
     */
    private boolean isMovedFolder(List<UrlEntity> entities, long id) {
        for (UrlEntity e : entities) {
            if (e.getFiletype() == 1 && e.getTimestamp() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Beyond types 0 and 1, type 2 means the selection mixes folders and plain entries. The value
     * is passed to showDeleteDialog and checked again on confirm.
     */
    private int deleteType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a timestamp extra the folder id is -1002, and every query uses that value.
        parentFileId = getIntent().getLongExtra("timestamp", -1002);
        folderName = getIntent().getStringExtra("foldername");
        // initViews must run before setupAdapter, because refreshList needs urlDao and the views
        // found there.
        initViews();
        setupAdapter();

    }
    private Vibrator vibrator;
    private int lastClickedPosition = -1;


    private ItemTouchHelper itemTouchHelper;
    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            setupAdapter();
            needsRefresh = false;
        }
    }
    @SuppressLint("MissingPermission")
    private void vibrate() {
        long[] pattern = {0, 50, 0,0};// 停止 开启 停止 开启
        // Requests a single 50 ms pulse; the pattern call then waits 0 ms, vibrates 50 ms, and its
        // trailing pair of zeros adds nothing.
        vibrator.vibrate(50);
        vibrator.vibrate(pattern, -1);//只震动一次，index设置的是-1，传0的话就会循环震动
    }
    /**
     * Entities chosen for deletion or moving, filled from the popup menu or from
     * adapter.getSelectedItems, and cleared on confirm or cancel.
     */
    private List<UrlEntity> selectedEntities = new ArrayList<>();
    /**
     * Timestamps of the folders among selectedEntities; on confirm every record whose parent id is
     * in this list is also deleted.
     */
    private List<Long> selectedTimestamps = new ArrayList<>();

    /**
     * Inflates a fresh menu on each call and wires delete, rename, move up and move down to
     * whichever row selectedPosition names when clicked. The caller stores the result in the
     * popupMenu field, which is what the actions dismiss.
     */
    private SafePopupWindow createPopupMenu() {
        View inflate = View.inflate(this, R.layout.pop_favorite_menu_view, null);
        TextView delectCollect = inflate.findViewById(R.id.tv_delect_favorite);
        TextView editCollect = inflate.findViewById(R.id.tv_edit_favorite_name);
        TextView moveUp = inflate.findViewById(R.id.tv_favorite_up);
        TextView moveDown = inflate.findViewById(R.id.tv_favorite_down);

        delectCollect.setText(getString(R.string.favorite_menu_delete));
        editCollect.setVisibility(View.VISIBLE);
        moveUp.setVisibility(View.VISIBLE);
        moveDown.setVisibility(View.VISIBLE);
        delectCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition == -1) return;
                try {
                    //删除收藏
                    UrlEntity entity = adapter.getItems().get(selectedPosition);
                    selectedEntities.clear();
                    selectedTimestamps.clear();
                    selectedEntities.add(entity);
                    // Type 0 means only plain entries. A folder gives type 1, and its timestamp is
                    // collected so confirm_delete also removes its children.
                    if (entity.getFiletype() == 1) {
                        selectedTimestamps.add(entity.getTimestamp());
                        deleteType = 1;
                    } else {
                        deleteType = 0;
                    }
                    showDeleteDialog(deleteType);


                } catch (SQLiteFullException e) {
                    // A full database shows a short toast; any other exception is ignored.
                    Toast.makeText(FolderDetailActivity.this, "存储空间已满，请及时清理", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                // Runs after either catch, so the menu closes even when the lookup or dialog
                // fails.
                popupMenu.dismiss();

            }
        });

        editCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlEntity entity = adapter.getItems().get(selectedPosition);
                // Opens the editor in edit mode (collecttype 1) with the entity and the open
                // folder's id and name; request code 104 lets onActivityResult reload on success.
                Intent intent = new Intent(FolderDetailActivity.this, AddFavoriteActivity.class);
                intent.putExtra("UrlEntity", entity);
                intent.putExtra("collecttype", 1);
                intent.putExtra("parentfileid", parentFileId);
                intent.putExtra("createfoldername", folderName);
                startActivityForResult(intent, 104);
                popupMenu.dismiss();
            }
        });

        // Both pass through changeOrder, with direction 1 for up and 2 for down.
        moveUp.setOnClickListener(v -> moveUp(v));
        moveDown.setOnClickListener(v -> moveDown(v));

        SafePopupWindow popupMenu = new SafePopupWindow(inflate);


        // Fixed size of 125 by 176 dp; showPopupAt places it from the row's position.
        popupMenu.setWidth(BrowserUtils.dpToPx(125));
        popupMenu.setHeight(BrowserUtils.dpToPx(176));
        popupMenu.setOutsideTouchable(true);
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {


            }
        });

        return popupMenu;

    }

    /**
     * Reloads the open folder's rows and picks between the empty view and the list. An empty
     * folder disables the edit button and greys its text to suit night or day mode. Any exception
     * is caught and printed, leaving the views as far as they had been updated.
     */
    private void refreshList() {
        try {
            urlEntities = urlDao.getUrlsByParentId(parentFileId);
            if (urlEntities.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                editButton.setEnabled(false);
                String str = BrowserApplication.nightMode ? "#353c41" : "#C8C8C8";
                int coloe = Color.parseColor(str);
                editButton.setTextColor(coloe);

            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);


                editButton.setEnabled(true);
                int color;
                if(BrowserApplication.nightMode){
                    color=getResources().getColor(R.color.tv_night);
                }else{
                    color=getResources().getColor(R.color.tv_title_color);
                }
                editButton.setTextColor(color);
                // The adapter and its layout manager are built on the first non-empty load only;
                // later loads pass the new list through updateData and redraw every row. While no
                // load has found rows, adapter stays null, which the callers check.
                if (adapter == null) {
                    layoutManager = new LinearLayoutManager(this);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    adapter = new FolderDetailAdapter(this, urlEntities, urlDao, parentFileId,folderName);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.updateData(urlEntities);
                    adapter.notifyDataSetChanged();
                }

                    // A new ItemTouchHelper is built and attached on every non-empty refresh, after
                    // the previous one is detached. It binds to the current urlEntities list.
                    if (itemTouchHelper != null) {
                        itemTouchHelper.attachToRecyclerView(null);
                    }
                    ItemDragHelperFactory factory = new ItemDragHelperFactory();
                    itemTouchHelper = factory.createDragHelper(adapter, urlEntities, urlDao, parentFileId);
                    itemTouchHelper.attachToRecyclerView(recyclerView);
                    adapter.setItemTouchHelper(itemTouchHelper);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Any exception, such as a stale position, is printed, and the menu is dismissed either way.
     */
    private void moveDown(View v) {
        try {

            UrlEntity entity = adapter.getItems().get(selectedPosition);

            changeOrder(entity, 2);

        } catch (Exception e) {
            e.printStackTrace();
        }
        popupMenu.dismiss();
    }

    /**
     * Reads the entity's parent id and asks RecordUtils.computeOrder for a new orderby value for
     * that parent in the given direction, where 1 is up and 2 is down. It then saves the entity
     * with updateRecord mode 2 and reloads the list so the new order shows.
     */
    private void changeOrder(UrlEntity entity, int type) {

        long timestamp = entity.getParentfileid();

        long orderby = RecordUtils.computeOrder(urlDao, type, (long) timestamp);

        entity.setOrderby(orderby);
        urlDao.updateRecord(entity, 2);
        refreshList();
    }

    private void moveUp(View v) {
        try {
            UrlEntity entity = adapter.getItems().get(selectedPosition);

            changeOrder(entity, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        popupMenu.dismiss();
    }
/**
 * Builds a style-4 ActionDialog owned by this activity and keeps it in dialog, which the confirm
 * and cancel branches dismiss. Callers pass deleteType (0, 1 or 2) as the message selector.
 */
private void showDeleteDialog(int messageRes){
    ActionDialog.Builder builder = new ActionDialog.Builder(this);
    builder.setOwner(this);
    builder.setStyle(4);
    builder.setMessageRes(messageRes);
    dialog = builder.build();
    dialog.show();
}
    /**
     * Loads the list first; it returns before setting listeners, the vibrator or the menu while no
     * adapter exists, which happens when the folder has had no rows yet.
     */
    private void setupAdapter() {
        refreshList();
        if (adapter == null) return;
        adapter.setOnItemLongClickListener(new FolderDetailAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {

                // Closes any menu still open from an earlier long press before a new one is built.
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.dismiss();
                }

                // selectedPosition is set right after the menu is built and before it can be shown
                // or clicked.
                popupMenu = createPopupMenu();
                selectedPosition = position;
                // 执行震动
                vibrate();

                // 获取目标View的绝对位置
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int y = location[1];

                int defaultY = BrowserUtils.dpToPx(54);
                // The menu's top goes 54 dp below the row's top on screen; for a row whose top is
                // at 300 px and a dpToPx(54) of 108, y is 408.
                y = y + defaultY;

                // 显示菜单
                showPopupAt(view, y);
                lastClickedPosition = position;
            }
        });
        adapter.setOnItemClickListener(new FolderDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                String url = urlEntities.get(position).getUrl();
                if (!url.contains("://")) {
                    url = "http://" + url;
                }
                Intent intent = new Intent(FolderDetailActivity.this, BrowserActivity.class);
                // NEW_TASK with SINGLE_TOP lets an existing BrowserActivity at the top of its task
                // take the URL instead of a new copy starting.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", url);
                intent.putExtra("type", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                AppUtils.startActivitySafely(FolderDetailActivity.this, intent);



            }
        });
        // The vibrator is looked up only after a non-empty first load, before any long press can
        // reach vibrate.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        createPopupMenu();
        popupMenu = createPopupMenu();

    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        backLayout = findViewById(R.id.backLay);
        titleText = findViewById(R.id.title_title_tv);
        editBar = findViewById(R.id.edit_ll);
        emptyView = findViewById(R.id.empty_lly);
        moveButton = findViewById(R.id.move_button);
        selectAllButton = findViewById(R.id.select_all_button);
        deleteButton = findViewById(R.id.delete_button);
        cancelButton = findViewById(R.id.cancel_button);
        normalBar = findViewById(R.id.normal_ll);

        addFavoriteButton = findViewById(R.id.add_favorite_button);
        editButton = findViewById(R.id.edit_text);
        moveButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        addFavoriteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        titleText.setText(folderName);
        backLayout.setOnClickListener(this);
        // When getDatabase returns null, urlDao stays null.
        SQLiteDatabase db = AdBlockDbHelper.getInstance().getDatabase();
        if (db != null) {
            urlDao = new AdBlockDao(db, BrowserApplication.getInstance());

        }
    }

    /**
     * x is the row's width minus 117 dp, so the menu's left edge sits that far in from the row's
     * right end; with a 1080 px row and a dpToPx(117) of 351, x is 729. Failures are printed, and
     * no menu shows.
     */
    private void showPopupAt(View view, int y) {
        try {

            float offsetX = 117;

            float dpOffsetX = BrowserUtils.dpToPx((int) offsetX);

            float xPos = view.getWidth() - dpOffsetX;


            popupMenu.showAtLocation(view, Gravity.NO_GRAVITY, (int) xPos, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_folder_detail;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the edit screen (request 104) reloads the list.
        if(resultCode == RESULT_OK){

            if (requestCode == 104) {
                refreshList();
            }
        }
    }

    private TextView addFavoriteButton;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backLay) {
            finish();


        }else if(id==R.id.add_favorite_button){
            // Adds a new entry (collecttype 3) under the open folder. It is started without asking
            // for a result, so onActivityResult does not reload for it.
            Intent intent = new Intent(FolderDetailActivity.this, AddFavoriteActivity.class);
            intent.putExtra("collecttype", 3);
            intent.putExtra("parentfileid", parentFileId);
            intent.putExtra("createfoldername", folderName);
            startActivity(intent);
        }else if(id==R.id.edit_text){

            // The edit bar is shown either way; the adapter is only touched when the folder has
            // rows.
            if (urlEntities.size() == 0) {
                normalBar.setVisibility(View.GONE);
                editBar.setVisibility(View.VISIBLE);


            } else {
                normalBar.setVisibility(View.GONE);
                editBar.setVisibility(View.VISIBLE);

                // Edit mode is toggled rather than set, and the cancel branch toggles it back.
                recyclerView.setEnabled(false);
                adapter.editMode = !adapter.editMode;
                adapter.notifyDataSetChanged();
            }
        }else if(id==R.id.select_all_button){
            if (adapter == null) return;
            if(adapter.editMode){
                if (selectAllNext) {
                // 执行全选逻辑
                selectAllButton.setText("取消全选");
                // 更新复选框状态并通知适配器
                for (int i = 0; i < urlEntities.size(); i++) {
                    urlEntities.get(i).isCheck = true;
                }
                selectAllNext = false; // 下次点击时执行取消全选逻辑
            } else {
                // 执行取消全选逻辑
                selectAllButton.setText("全选");
                // 更新复选框状态并通知适配器
                for (int i = 0; i < urlEntities.size(); i++) {
                    urlEntities.get(i).isCheck = false;
                }
                selectAllNext = true; // 下次点击时执行全选逻辑
            }
                adapter.notifyDataSetChanged();
            }
        }else if(id==R.id.move_button){

            if (adapter == null) return;
            // Replaces selectedEntities with the rows the adapter reports as checked.
            selectedEntities = adapter.getSelectedItems();

            if (selectedEntities.size() == 0) {
                BrowserUtils.showToast(getString(R.string.folder_move_none_selected));
                return;
            }

            showFolderPicker(selectedEntities);
        }else if(id==R.id.cancel_button){

            // Unchecks every row, resets the select-all label and flag, brings back the normal
            // bar, and flips editMode back.
            selectAllButton.setText("全选");
            // 更新复选框状态并通知适配器

            for (int i = 0; i < urlEntities.size(); i++) {
                urlEntities.get(i).isCheck = false;
            }
                selectAllNext=true;
            normalBar.setVisibility(View.VISIBLE);
            editBar.setVisibility(View.GONE);
            recyclerView.setEnabled(true);
            adapter.editMode = !adapter.editMode;
            adapter.notifyDataSetChanged();
        }else if(id==R.id.delete_button){

            if (adapter == null) return;
            selectedEntities = adapter.getSelectedItems();

            if (selectedEntities.size() == 0) {
                BrowserUtils.showToast(getString(R.string.folder_delete_none_selected));
                return;
            }
            // isFolder records a selected entry with filetype 1 and isDirectory one with filetype
            // 0; one folder plus two links sets both flags and gives deleteType 2.
            boolean isFolder = false;
            boolean isDirectory = false;
            selectedTimestamps.clear();
            for (int i = 0; i < selectedEntities.size(); i++) {

                if (selectedEntities.get(i).getFiletype() == 1) {
                    // selectedTimestamps is cleared at each press of delete, then on confirm or
                    // cancel.
                    selectedTimestamps.add(selectedEntities.get(i).getTimestamp());
                    isFolder = true;
                }
                if (selectedEntities.get(i).getFiletype() == 0) {
                    isDirectory = true;
                }

            }
            if (isFolder == true && isDirectory) {
                deleteType = 2;
            } else if (isFolder == true && isDirectory == false) {
                deleteType = 1;
            } else if (isFolder == false && isDirectory == true) {
                deleteType = 0;
            }
            showDeleteDialog(deleteType);

        }else if(id==R.id.cancel_delete){
            // Cancelling drops the pending selection so the next delete starts empty.
            selectedTimestamps.clear();
            selectedEntities.clear();
            dialog.dismiss();

        }else if(id==R.id.confirm_delete){
            try {
                //批量删除
                if (deleteType == 0) {
                    urlDao.deleteRecords(selectedEntities);
                } else {

                    // Deletes the selected entries first, then every record whose parent id is one
                    // of the deleted folders' timestamps.
                    urlDao.deleteRecords(selectedEntities);
                    urlDao.deleteRecordsByParentIds(selectedTimestamps);

                }
                // The selection is cleared before the reload, so the refreshed list and the next
                // delete start fresh.
                selectedTimestamps.clear();
                selectedEntities.clear();
                refreshList();
                // After a local delete, a logged-in user's (login type other than 0) bookmarks are
                // marked as changed since the last sync.
                if (ConfigPreferences.getUserLoginType(this) != 0) {
                    SyncManager.getInstance().setSynced(false);
                }

            } catch (SQLiteFullException e) {
                Toast.makeText(FolderDetailActivity.this, "存储空间已满，请及时清理", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            // Runs after either catch, so the dialog closes even when the delete fails.
            dialog.dismiss();
        }

    }
}
