/*
 * Lets the user edit an existing bookmark or add a new one, and choose the folder it is stored in,
 * using the bookmark database. onCreate reads the mode, title, URL and starting folder from the
 * intent and works out the text to prefill. initViews then wires up the form, and initFolderList
 * loads the folders and marks the current one. The form panel and the folder picker share one
 * screen and swap visibility; choosing a folder or the root entry updates parentId and folderName,
 * which saveBookmark later stores. A save either updates the passed entity (mode 1) or inserts a
 * new record after duplicate and length checks, then sets refresh flags and finishes with
 * RESULT_OK.
 */
package com.cy.browser;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.adapter.ChoseFolderAdapter;
import com.cy.browser.fragment.BaseFragment;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.utils.EventTracker;
import com.cy.browser.utils.SyncManager;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

public class AddFavoriteActivity extends RootActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private TextView titleText;
    private LinearLayout saveLayout;

    private TextView folderNameText;
    private RelativeLayout folderSelectLayout;
    private RelativeLayout rootLayout;
    private RelativeLayout mainPanel;
    private RecyclerView folderRecyclerView;
    private RelativeLayout folderPanel;
    private RelativeLayout newFolderLayout;
    private TextView positionText;
    private EditText titleEdit;
    private EditText searchEdit;
    private LinearLayoutManager layoutManager;
    private ChoseFolderAdapter folderAdapter;
    /**
     * Folder rows shown by the picker; the adapter gets this same list, so check flags are changed
     * in place and followed by notifyDataSetChanged.
     */
    private List<UrlEntity> folders = new ArrayList<>();
    /**
     * Selected folder id, matched against each folder's timestamp; 0 means the root entry.
     */
    private long parentId;
    /**
     * Replaced in onCreate by the createfoldername extra, which is null when the caller does not
     * send it.
     */
    private String folderName = "收藏";
    private ImageView rootCheckImage;
    private ImageView clearSearchImage;
    /*收藏的类型，修改，收藏，添加网址*/
    private int collectType;
    private UrlEntity urlEntity;
    private String url;
    /*这里记录进来的时候初始的id*/
    private long originalParentId;
    /**
     * Prefill text for the title field and the read-only URL label; never null, since onCreate
     * maps null to "".
     */
    private String initialTitle = "";
    private String initialUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        urlEntity = (UrlEntity) intent.getSerializableExtra("UrlEntity");
        collectType = intent.getIntExtra("collecttype", 0);
        String title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        parentId = intent.getLongExtra("parentfileid", 0L);
        this.originalParentId = parentId;
        folderName = intent.getStringExtra("createfoldername");
        // Mode 1 (edit) takes the prefill from the passed entity; mode 2 takes it from the title
        // and url extras, rewriting the URL the same way a save would; any other mode leaves both
        // empty.
        if (collectType == 1) {
            initialTitle = urlEntity.getTitle() == null ? "" : urlEntity.getTitle();
            initialUrl = urlEntity.getUrl() == null ? "" : urlEntity.getUrl();
        } else if (collectType == 2) {
            initialTitle = title == null ? "" : title;
            initialUrl = url == null ? "" : BrowserUtils.rewriteUrl(this, url);
        }
        // initViews must run first: initFolderList uses rootCheckImage and folderRecyclerView,
        // which are only looked up there.
        initViews();
        initFolderList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void saveBookmark(int type) {
        // With no database the method returns silently, so the screen stays open and nothing is
        // saved.
        SQLiteDatabase database = AdBlockDbHelper.getInstance().getDatabase();
        if (database == null) {
            return;
        }
        AdBlockDao bookmarkDao = new AdBlockDao(database, this);
        String title = titleEdit.getText().toString();
        // Edit mode only moves the existing entity to the chosen folder and renames it; its URL is
        // left as it was, and no duplicate check runs.
        if (type == 1) {
            urlEntity.setParentfileid(parentId);
            urlEntity.setTitle(title);
            bookmarkDao.updateRecord(urlEntity, 1);
        } else {
            // Every record from getHistory is used only for the duplicate-URL check below.
            List<UrlEntity> myBookmarkEntities = bookmarkDao.getHistory();
            if (type != 2) {
                // Every mode except 2 reads the URL from the text field; mode 2 uses the url extra.
                url = searchEdit.getText().toString();
                if (url.equals("")) {
                    BrowserUtils.showToast(getString(R.string.input_url));
                    return;
                }
            }
            // Rewriting before the comparison means a typed URL is compared in the same form it
            // would be stored in.
            final String newurl = BrowserUtils.rewriteUrl(this, url);
            boolean isExist = false;
            // Stored URLs are compared to the rewritten URL by exact string equality; the first
            // match stops the scan and cancels the save.
            for (UrlEntity myBookmarkEntity : myBookmarkEntities) {
                if (newurl.equals(myBookmarkEntity.getUrl())) {
                    isExist = true;
                    break;
                }
            }
            if (isExist) {
                BrowserUtils.showToast(getString(R.string.collect_toast));
                return;
            }
            if (type != 2) {
                // Only typed URLs are length-checked, against a limit of 1000, and the raw text is
                // checked rather than the rewritten form; mode 2 URLs skip this check.
                if (!BrowserUtils.isLengthValid(url, 1000)) {
                    BrowserUtils.showToast(getString(R.string.urlcannot_over));
                    return;
                }
            }
            // A new local entity that shadows the field; the field is used only in edit mode.
            UrlEntity urlEntity = new UrlEntity();
            urlEntity.setParentfileid(parentId);
            urlEntity.setTitle(title);
            urlEntity.setUrl(newurl);
            // One clock reading serves as both timestamp and sort key, so the new record sorts by
            // its creation time.
            long createtime = System.currentTimeMillis();
            urlEntity.setTimestamp(createtime);
            urlEntity.setType(2);
            urlEntity.setOrderby(createtime);
            // Weight is 0 when endsWithHost accepts the stored URL and 1 otherwise.
            if (BrowserUtils.endsWithHost(urlEntity.getUrl())) {
                urlEntity.setWeight(0);
            } else {
                urlEntity.setWeight(1);
            }
            // If saveRecord throws, the trace is printed and the success toast is skipped, but the
            // code below still sets RESULT_OK and closes the screen.
            try {
                bookmarkDao.saveRecord(urlEntity, false);
                BrowserUtils.showToast(getString(R.string.add_ok));
                // Auto-sync is switched off whenever the login type is not 0.
                if (ConfigPreferences.getUserLoginType(this) != 0) {
                    SyncManager.getInstance().setAutoSync(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Refresh flags depend on where the screen started and where the bookmark ended up.
        // Starting at the root sets only the BaseFragment flag. Starting in a folder always sets
        // FolderDetailActivity.needsRefresh, and also the BaseFragment flag when the bookmark was
        // moved to the root, e.g. original 123 and parentId 0 set both.
        if (originalParentId == 0L) {
            BaseFragment.sPermissionRequested = true;
        } else {
            FolderDetailActivity.needsRefresh = true;
            if (parentId == 0L) {
                BaseFragment.sPermissionRequested = true;
            }
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Returns early when there is no database, leaving folderAdapter null; onClick checks for
     * that.
     */
    private void initFolderList() {
        SQLiteDatabase database = AdBlockDbHelper.getInstance().getDatabase();
        if (database == null) {
            return;
        }
        AdBlockDao bookmarkDao = new AdBlockDao(database, this);
        folders = bookmarkDao.getFolders();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The root check mark and folder check flags are set from the starting parentId, so the
        // picker opens with the current location marked.
        if (parentId == 0L) {
            rootCheckImage.setVisibility(View.VISIBLE);
        } else {
            rootCheckImage.setVisibility(View.GONE);
            for (int i = 0; i < folders.size(); i++) {
                if (folders.get(i).getTimestamp() == parentId) {
                    folders.get(i).setCheck(true);
                }
            }
        }
        folderRecyclerView.setLayoutManager(layoutManager);
        folderAdapter = new ChoseFolderAdapter(folders, this);
        folderRecyclerView.setAdapter(folderAdapter);
        folderAdapter.setOnFolderClickListener(new ChoseFolderAdapter.OnFolderClickListener() {
            @Override
            public void onFolderClick(View view, int position) {
                // A folder tap selects it by timestamp, clears every other check (single
                // selection), and returns from the picker to the form with the mode's title and
                // the save button restored.
                parentId = folders.get(position).getTimestamp();
                folderName = folders.get(position).getTitle();
                rootCheckImage.setVisibility(View.GONE);
                for (int i = 0; i < folders.size(); i++) {
                    if (i == position) {
                        folders.get(i).setCheck(true);
                    } else {
                        folders.get(i).setCheck(false);
                    }
                }
                folderAdapter.notifyDataSetChanged();
                mainPanel.setVisibility(View.VISIBLE);
                folderPanel.setVisibility(View.GONE);
                if (collectType == 1) {
                    titleText.setText("修改网址");
                } else if (collectType == 2) {
                    titleText.setText("添加收藏");
                } else {
                    titleText.setText("添加网址");
                }
                saveLayout.setVisibility(View.VISIBLE);
                folderNameText.setText(folderName);
            }
        });
    }

    private void initViews() {
        backLayout = findViewById(R.id.backLay);
        titleText = findViewById(R.id.title_title_tv);
        saveLayout = findViewById(R.id.save_lay);
        folderNameText = findViewById(R.id.addfavorite_folder_name);
        mainPanel = findViewById(R.id.addfavorite_main_panel);
        folderPanel = findViewById(R.id.addfavorite_folder_panel);
        folderRecyclerView = findViewById(R.id.addfavorite_folder_list);
        rootCheckImage = findViewById(R.id.iv_favorite_root);
        folderSelectLayout = findViewById(R.id.addfavorite_folder_select);
        rootLayout = findViewById(R.id.add_my_favorite_lay);
        newFolderLayout = findViewById(R.id.addfavorite_newfolder_lay);
        positionText = findViewById(R.id.addfavorite_position_tv);
        titleEdit = findViewById(R.id.add_favorite_title_edit);
        searchEdit = findViewById(R.id.add_favorite_url_edit);
        clearSearchImage = findViewById(R.id.iv_clear_search);
        // The form starts visible and the picker hidden; the two panels are toggled later by
        // onClick and the folder listener.
        mainPanel.setVisibility(View.VISIBLE);
        titleEdit.setText(initialTitle);
        titleEdit.setSelection(initialTitle.length());
        folderNameText.setText(folderName);
        // Edit and mode 2 show the known URL as a read-only label and hide newFolderLayout; other
        // modes show newFolderLayout and hide the label.
        if (collectType == 1 || collectType == 2) {
            newFolderLayout.setVisibility(View.GONE);
            positionText.setVisibility(View.VISIBLE);
            positionText.setText(initialUrl);
        } else {
            newFolderLayout.setVisibility(View.VISIBLE);
            positionText.setVisibility(View.GONE);
        }
        folderPanel.setVisibility(View.GONE);
        saveLayout.setVisibility(View.VISIBLE);
        if (collectType == 1) {
            titleText.setText("修改网址");
        } else if (collectType == 2) {
            titleText.setText("添加收藏");
        } else {
            titleText.setText("添加网址");
        }
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                EventTracker.trackEventDetail("Test", "searchEdit==" + string.length());
                if (string.length() > 0) {
                    clearSearchImage.setVisibility(View.VISIBLE);
                } else {
                    clearSearchImage.setVisibility(View.GONE);
                }
            }
        });
        backLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        folderSelectLayout.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        clearSearchImage.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_addfavorite;
    }

    @Override
    public void finish() {
        AppUtils.hideKeyboard(this);
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backLay:
                // Back closes the folder picker first if it is open; only a back press from the
                // form closes the screen.
                if (folderPanel.getVisibility() == View.VISIBLE) {
                    mainPanel.setVisibility(View.VISIBLE);
                    folderPanel.setVisibility(View.GONE);
                    if (collectType == 1) {
                        titleText.setText("修改网址");
                    } else if (collectType == 2) {
                        titleText.setText("添加收藏");
                    } else {
                        titleText.setText("添加网址");
                    }
                    saveLayout.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;
            case R.id.add_my_favorite_lay:
                // Choosing the root entry resets the selection to parentId 0 with the default
                // folder name and clears every folder's check flag.
                parentId = 0L;
                folderName = "收藏";
                rootCheckImage.setVisibility(View.VISIBLE);
                for (int i = 0; i < folders.size(); i++) {
                    folders.get(i).setCheck(false);
                }
                // The adapter is null when the folder list could not be loaded; a notify failure
                // is printed and ignored.
                if (folderAdapter != null) {
                    try {
                        folderAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mainPanel.setVisibility(View.VISIBLE);
                folderPanel.setVisibility(View.GONE);
                if (collectType == 1) {
                    titleText.setText("修改网址");
                } else if (collectType == 2) {
                    titleText.setText("添加收藏");
                } else {
                    titleText.setText("添加网址");
                }
                saveLayout.setVisibility(View.VISIBLE);
                folderNameText.setText(folderName);
                break;
            case R.id.addfavorite_folder_select:
                // Opening the picker hides the save button and the keyboard, so a save can only
                // start from the form.
                mainPanel.setVisibility(View.GONE);
                folderPanel.setVisibility(View.VISIBLE);
                titleText.setText("位置");
                saveLayout.setVisibility(View.GONE);
                AppUtils.hideKeyboard(this);
                break;
            case R.id.save_lay:
                // With no network, save does nothing but say so.
                if (BrowserUtils.isNetworkConnected(this) == null) {
                    BrowserUtils.showToast(getString(R.string.noNetworkToast));
                    return;
                }
                // collectType is passed as the save mode: 1 updates, any other value inserts.
                saveBookmark(collectType);
                break;
            case R.id.iv_clear_search:
                // Setting empty text fires afterTextChanged, which hides the clear button.
                searchEdit.setText("");
                break;
        }
    }
}
