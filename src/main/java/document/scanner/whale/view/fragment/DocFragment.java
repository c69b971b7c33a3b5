/*
 * Drives the home screen of a document scanner: a grid of documents and folders loaded from
 * DocumentDatabase into one shared list that DocumentAdapter displays, plus capture, import,
 * rename, delete, move, sort, search and share actions on that list. Actions that change stored
 * records end by reloading the list and calling notifyDataSetChanged, so the grid mirrors the
 * database. A select mode swaps the toolbar and bottom controls for multi-select bars and drives
 * per-item isSelected flags, which delete, move and share then read. Child activities for camera,
 * crop, folder and page grid report back through onActivityResult, keyed by request code.
 * Subscription state from the billing listener gates folder creation, ads and the upgrade banner.
 */
package document.scanner.whale.view.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import document.scanner.whale.R;
import document.scanner.whale.ScanApplication;
import document.scanner.whale.common.Constant;
import document.scanner.whale.model.Document;
import document.scanner.whale.view.activity.FolderActivity;
import document.scanner.whale.view.activity.GridModeActivity;
import document.scanner.whale.view.camera.CameraActivity;
import document.scanner.whale.view.crop.CropActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import om.base.helper.templateUI.BaseDialogFragment;
import om.base.helper.templateUI.second.TemplateSecondFragment;
import om.base.helper.templateUI.third.TemplateThirdFragment;

import unnamed.AdCallback;
import unnamed.AdDisplayHelper;
import unnamed.AdManager;
import unnamed.AdRegistry;
import unnamed.BannerLoader;
import unnamed.BillingConfig;
import unnamed.BillingManager;
import unnamed.BitmapLoader;
import unnamed.BitmapSaver;
import unnamed.CornerRounder;
import unnamed.DialogUtils;
import unnamed.DocumentAdapter;
import unnamed.DocumentDatabase;
import unnamed.ErrorLogger;
import unnamed.FileImporter;
import unnamed.GalleryPicker;
import unnamed.KeyboardHelper;
import unnamed.MoveFolderDialog;
import unnamed.PdfCreator;
import unnamed.PermissionHelper;
import unnamed.PickedImage;
import unnamed.PurchaseInfo;
import unnamed.SdkCheck;
import unnamed.SecondTemplateListener;
import unnamed.ShareItem;
import unnamed.ShareItemAdapter;
import unnamed.SkuInfo;
import unnamed.SkuInfoResponseListener;
import unnamed.SortDialog;
import unnamed.StringHelper;
import unnamed.SubscriptionHelper;
import unnamed.ThirdTemplateListener;

/**
 * Fragment that is also the click listener for its own buttons and the callback target for the
 * adapter's item menu, the move-to-folder dialog and the sort dialog. Most state lives in instance
 * fields, but the blink animator, emptyVisible, pendingUri and price are static and so are shared
 * by every instance.
 */
public class DocFragment extends Fragment implements View.OnClickListener, DocumentAdapter.MenuListener,
        MoveFolderDialog.Listener, SortDialog.Listener
{
    private static final String TAG = "DocFragment";
    /**
     * Request code checked in onActivityResult; a result under it starts the camera permission
     * chain rather than a gallery import.
     */
    private final static int PICK_IMAGE_FROM_GALLERY_REQ_CODE = 1228;
    /**
     * Picks which query reloadDocuments runs: every document in the current sort order, or only
     * the marked ones.
     */
    enum Filter
    {
        ALL,
        MARKED_DOC,
    };
    private FirebaseAnalytics analytics;
    private ImageView emptyBackground,tapImage;
    /**
     * Static so that startBlink, itself static, and its end listener can restart or cancel the
     * same set; a second fragment instance replaces the shared reference.
     */
    static AnimatorSet blinkAnimator;
    private TextView nothingText, tapHereText, selectedCountText;

    /**
     * The single list instance handed to the adapter in initState; code only clears and refills it
     * in place, so assigning a new list here would leave the grid showing stale rows.
     */
    private List<Document> documents;
    public GridView gridView;
    private MaterialSearchView searchView;
    private LinearLayout selectButton,secondBar;
    private LinearLayout createFolderButton;
    private LinearLayout cameraButton;
    private Button updateButton;
    private RelativeLayout bottomLayout,subContainer;
    private PercentRelativeLayout percentLayout;

    /**
     * Public static flag read by the blink end listener: while it is true the animation restarts
     * after each cycle, and once it is false the next cycle end restores full opacity.
     */
    public static boolean emptyVisible;
    /**
     * needsRefresh is set by every activity result and consumed in onResume; selectMode and
     * allSelected mirror what the multi-select bar shows.
     */
    private boolean needsRefresh, selectMode, allSelected;
    /**
     * Set to ALL in initState; applyFilter and reloadDocuments take a filter argument but never
     * write this field.
     */
    private Filter filter;
    /**
     * Package-visible so the sort callbacks can compare against it; starts as newest-created
     * first.
     */
    Constant.SORT_TYPE sortType;
    private DocumentAdapter adapter;
    private BillingManager billingManager;
    private static Uri pendingUri;
    /**
     * Static, so a price loaded by one instance is used when later instances build their
     * subscription dialogs.
     */
    private static String price;
    /**
     * Filled from the activity in initState or initViews only while still null, so a value passed
     * earlier through setContext wins.
     */
    private Context context;
    /**
     * Holds the last entered rename text; only the rename dialog writes it.
     */
    private String newName;

    /**
     * Both dialogs are rebuilt on each onCreateView; the second template dialog opens the third
     * one when it is closed without a subscription.
     */
    private TemplateSecondFragment trialDialog;
    private TemplateThirdFragment trialThirdDialog;

    Toolbar toolbar;
    private boolean isLoaded = false;


    //in app purchase member
    private SubscriptionHelper subscriptionHelper;

    /**
     * Returns null until onCreateView has created the manager.
     */
    public BillingManager getBillingManager()
    {
        return billingManager;
    }

    /**
     * Guards against calls made before onCreateView creates the helper, such as from the ad
     * callback, and reports not subscribed in that case.
     */
    public boolean isSubscribed()
    {
        if(subscriptionHelper == null)
            return false;
        return subscriptionHelper.isSubscribed();
    }

    /**
     * Reached after a permission is refused with no rationale allowed; the body is empty, so a
     * permanent refusal ends the chain with only the log line.
     */
    void onPermissionDenied(String permission) {
    }

    /**
     * First step of the camera chain: storage permission under request code 101, whose grant leads
     * on to the camera check.
     */
    private void ensureStorageThenCamera()
    {
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 101);
        else
            ensureCameraPermission();
    }
    /**
     * Second step: camera permission under request code 100; when already granted the camera opens
     * at once.
     */
    private void ensureCameraPermission()
    {
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[] { Manifest.permission.CAMERA }, 100);
        else
            openCamera();
    }
    /**
     * Gallery chain: only storage permission is needed, requested under code 104.
     */
    private void ensureStorageThenGallery()
    {
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 104);
        else
            openGallery();
    }
    void openCamera()
    {
        launchCamera();
    }
    void openGallery()
    {
        GalleryPicker.open(this);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Counts as granted only when exactly one result came back and it is a grant; every
        // requestPermissions call in this class asks for a single permission, so an empty result
        // array counts as denied.
        boolean bHasPermission = (grantResults.length == 1 && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED);
        switch (requestCode)
        {
            case 100:
                if (bHasPermission)
                    openCamera();
                else
                {
                    // When a rationale may still be shown the user has not chosen never ask again,
                    // so the same request is repeated right away; otherwise the chain stops.
                    if(shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                        ensureCameraPermission();
                    else
                    {
                        Log.e("Set to never ask again", Manifest.permission.CAMERA);
                        onPermissionDenied(Manifest.permission.CAMERA);
                    }
                }
                break;
            case 101:
                // A storage grant on the camera path moves on to the camera permission instead of
                // opening the camera directly.
                if (bHasPermission)
                    ensureCameraPermission();
                else
                {
                    if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        ensureStorageThenCamera();
                    else
                    {
                        Log.e("Set to never ask again", Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        onPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
                break;

            case 104:
                if (bHasPermission)
                    openGallery();
                else
                {
                    if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        ensureStorageThenGallery();
                    else
                    {
                        Log.e("Set to never ask again", Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        onPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
                break;
            default:
                // Codes without a case, such as requests made elsewhere, go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Resets filter, sort, selection and flags and fills the list before the adapter wraps it; it
     * must run before initViews, which sets this adapter on the grid and reads the list size for
     * the empty view.
     */
    void initState()
    {
        filter = Filter.ALL;
        documents = new ArrayList<>();
        sortType = Constant.SORT_TYPE.CREATE_DOWN;
        selectMode = false;
        allSelected = false;
        // documents must already be the fresh list here, since reloadDocuments clears it and
        // appends into it.
        reloadDocuments(filter);
        if(context == null)
            context = getActivity();
        // The adapter keeps this same list reference, so later in-place reloads appear after
        // notifyDataSetChanged.
        adapter = new DocumentAdapter(getActivity(), documents);
        adapter.menuListener = this;

        pendingUri = null;
        emptyVisible = false;
        needsRefresh = false;

    }

    /**
     * Refills the shared list in place. Under ALL each sort loads twice, first with the flag true
     * and then false, so rows from the first pass always come before rows from the second. A sort
     * type other than the three handled leaves the list empty under ALL. Finally every row's
     * hideCheckbox is set from selectMode, so a reload during select mode keeps the checkboxes
     * shown.
     */
    void reloadDocuments(Filter filter)
    {
        documents.clear();
        if(filter == Filter.ALL)
        {
            if(sortType == Constant.SORT_TYPE.CREATE_UP) //create date
            {
                DocumentDatabase.getInstance().loadByCreateDateAsc(documents, "", true);
                DocumentDatabase.getInstance().loadByCreateDateAsc(documents, "", false);
            }
            else if(sortType == Constant.SORT_TYPE.CREATE_DOWN) //create date down
            {
                DocumentDatabase.getInstance().loadByCreateDateDesc(documents, "", true);
                DocumentDatabase.getInstance().loadByCreateDateDesc(documents, "", false);
            }
            else if (sortType == Constant.SORT_TYPE.NAMEA2Z) //name
            {
                DocumentDatabase.getInstance().loadByName(documents, "", true);
                DocumentDatabase.getInstance().loadByName(documents, "", false);
            }
        }
        // Not an else-if, but the two enum values exclude each other, so at most one branch runs.
        if(filter == Filter.MARKED_DOC)
        {
            DocumentDatabase.getInstance().loadMarked(documents);
        }
        for(int i = 0; i < documents.size(); i ++)
        {
            documents.get(i).hideCheckbox = !selectMode;
        }
    }

    /**
     * position indexes the shared list, so it must match what the adapter currently shows.
     */
    @Override
    public void onRenameClicked(int position)
    {
        showRenameDialog(documents.get(position));
    }

    /**
     * Renames a file or folder through an edit dialog prefilled with the current name; the title
     * wording depends on isFolder.
     */
    void showRenameDialog(Document document)
    {
        View messageLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dlg_create_folder, null);
        AutoCompleteTextView renameText = (AutoCompleteTextView)messageLayout.findViewById(R.id.txt_create_folder);
        renameText.setHint("Rename");
        renameText.setText(document.name);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if(document.isFolder)
            builder.setTitle("Change Group Name");
        else
            builder.setTitle("Change File Name");
        builder.setView(messageLayout);
        builder.setCancelable(false);

        // Same view as renameText, looked up again for use inside the button listeners.
        AutoCompleteTextView nameEditText = (AutoCompleteTextView)messageLayout.findViewById(R.id.txt_create_folder);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                KeyboardHelper.hide(getContext(), nameEditText);
                newName = nameEditText.getText().toString();
                // AlertDialog buttons close the dialog after the click, so an empty name only
                // shows a toast and leaves the record unchanged; the user has to open the dialog
                // again.
                if(StringHelper.isEmpty(newName))
                {
                    if(document.isFolder)
                        Toast.makeText(getContext(), "Group name can not be empty!", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getContext(), "File name can not be empty!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Changes the in-memory record, stores it, then reloads so the new name is placed
                // by the current sort, for example at a new position under NAMEA2Z.
                document.name = newName;
                DocumentDatabase.getInstance().update(document);
                adapter.notifyDataSetChanged();
                reloadDocuments(filter);
                adapter.notifyDataSetChanged();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyboardHelper.hide(getContext(), nameEditText);
                dialog.cancel();
            }
        });

        builder.show();
        KeyboardHelper.show(getContext(), nameEditText);
    }

    /**
     * Turns on the fragment's options menu callbacks and vector drawable support from resources
     * before any view is inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Every item, handled or not, returns true, so unknown items are also reported as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                searchView.showSearch();
                return true;
            case R.id.action_soft:
                showSortDialog();
                return true;
            default:
                return true;
        }
    }

    /**
     * Builds everything in a fixed order: billing helpers first, because the subscription dialogs
     * and banner read them; dialogs next, because initViews wires the upgrade button to one;
     * initState before initViews, because the views read the list and adapter; ads last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_home, container, false);
        analytics = FirebaseAnalytics.getInstance(getContext());

        // The helper must exist before the billing manager, which takes its listener;
        // SubscriptionListener then fills in subscription state once purchases arrive.
        subscriptionHelper = new SubscriptionHelper(getContext(), new SubscriptionListener());
        billingManager = new BillingManager(getActivity(), subscriptionHelper.getBillingListener(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        createSubscriptionDialog();
        createTrialDialog();

        initState();

        initViews(root);

        // A banner that is not registered comes back null and is skipped.
        BannerLoader adBanner = AdRegistry.getInstance().getBanner("Admob_banner_id");
        if(adBanner != null) adBanner.load();

        try {
            // After each closed ad another ad is shown to users without a subscription, with 50
            // passed to the helper as given.
            AdCallback adListener = new AdCallback() {
                @Override
                public void onAdClosed() {
                    if(!isSubscribed()){
                        AdDisplayHelper.showAd(getActivity(), 50, AdDisplayHelper.getDefaultAd());
                    }
                }
            };

            AdManager.getInstance().setCallback(adListener);
            AdManager.getInstance().load(context, true);
        }
        catch (Exception e)
        {
            // Ad setup failures are only logged, and the view is still returned.
            ErrorLogger.log(e);
        }

        return root;
    }

    /**
     * Binds the home layout together with the activity-level bars, toolbar and search view, so the
     * activity's own layout must already be inflated. It also builds two labels in code, sets
     * click handlers, attaches the adapter and applies the initial empty state.
     */
    void initViews(final View root)
    {
        // Filter names; not shown anywhere yet
        List<String> filterNames = new ArrayList<>();
        filterNames.add("My Docs");
        filterNames.add("Marked docs");

        toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);

        if(context == null)
            context = getContext();
        secondBar = (LinearLayout)root.findViewById(R.id.secondbar);

        // Looked up on the activity rather than on the root, so this bar belongs to the host
        // screen; it starts hidden until select mode.
        multiSelectBar = (RelativeLayout)getActivity().findViewById(R.id.multi_select_bar);
        multiSelectBar.setVisibility(View.INVISIBLE);

        bottomBar = (RelativeLayout)root.findViewById(R.id.multi_select_bottom_bar);
        bottomBar.setVisibility(View.INVISIBLE);
        multiSelectBar.findViewById(R.id.btn_bar_back).setOnClickListener(this);
        multiSelectBar.findViewById(R.id.btn_bar_select_all).setOnClickListener(this);
        multiSelectBar.findViewById(R.id.rl_tv_bar_select_all).setOnClickListener(this);
        bottomBar.findViewById(R.id.btn_bar_delete).setOnClickListener(this);
        bottomBar.findViewById(R.id.btn_bar_to_folder).setOnClickListener(this);
        bottomBar.findViewById(R.id.btn_bar_share).setOnClickListener(this);

        selectAllIcon = (ImageView) multiSelectBar.findViewById(R.id.iv_bar_select_all);
        // Count label added to the activity bar in code, placed right of the back button with a 30
        // dp left margin converted to pixels by screen density, for example 60 px at a density of
        // 2.
        selectedCountText = new TextView(context);
        selectedCountText.setText("0 Selected");
        selectedCountText.setTextColor(getResources().getColor(R.color.colorWhite));
        selectedCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        selectedCountText.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        float dp = 30;
        rp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        rp.addRule(RelativeLayout.RIGHT_OF,R.id.btn_bar_back);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        selectedCountText.setLayoutParams(rp);
        multiSelectBar.addView(selectedCountText);



        // Tapping this container and tapping the checkbox icon both toggle select all.
        RelativeLayout rlSelectAll =  (RelativeLayout) multiSelectBar.findViewById(R.id.rl_tv_bar_select_all);
        TextView tvSelectAll = new TextView(context);
        tvSelectAll.setText("Select All");
        tvSelectAll.setTextColor(getResources().getColor(R.color.colorWhite));
        tvSelectAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvSelectAll.setLayoutParams(rlp);
        rlSelectAll.addView(tvSelectAll);

        searchView = (MaterialSearchView)getActivity().findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.custom_cursor);
        searchView.setEllipsize(true);
        searchView.setOnQueryTextListener(new SearchQueryListener());
        searchView.setOnSearchViewListener(new SearchViewListener());

        // Taps and long presses go to the listener classes below; setSelectMode switches the
        // grid's choice mode.
        gridView = (GridView)root.findViewById(R.id.document_list);

        bottomLayout = (RelativeLayout)root.findViewById(R.id.rlBottom);
        cameraButton = (LinearLayout)root.findViewById(R.id.btn_camera);
        cameraButton.setOnClickListener(this);
        selectButton = (LinearLayout)root.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(new SelectButtonListener());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ItemClickListener());
        gridView.setOnItemLongClickListener(new ItemLongClickListener());

        emptyBackground = (ImageView)root.findViewById(R.id.ivEmptyBG);
        tapImage = (ImageView)root.findViewById(R.id.ivtap);
        nothingText = (TextView)root.findViewById(R.id.textnothing);
        tapHereText = (TextView)root.findViewById(R.id.taphere);

        // Same empty-state logic as updateEmptyView: with no documents the placeholders show and
        // the camera button blinks.
        if(documents.size() > 0)
        {
            emptyBackground.setVisibility(View.INVISIBLE);
            tapImage.setVisibility(View.INVISIBLE);
            nothingText.setVisibility(View.INVISIBLE);
            tapHereText.setVisibility(View.INVISIBLE);
            emptyVisible = false;
            stopBlink(cameraButton);
        }
        else
        {
            emptyBackground.setVisibility(View.VISIBLE);
            tapImage.setVisibility(View.VISIBLE);
            nothingText.setVisibility(View.VISIBLE);
            tapHereText.setVisibility(View.VISIBLE);
            emptyVisible = true;
            startBlink(cameraButton);
        }

        subContainer = (RelativeLayout)root.findViewById(R.id.sub);
        percentLayout = (PercentRelativeLayout)root.findViewById(R.id.percent);
        updateButton = (Button)root.findViewById(R.id.btn_update);
        createFolderButton = (LinearLayout)root.findViewById(R.id.btn_create_folder);
        createFolderButton.setOnClickListener(this);

        // Opens the second template dialog, which in turn offers the third one when closed.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(trialDialog);
            }
        });

        CornerRounder createFolderBtnRounder = new CornerRounder(context);
        createFolderBtnRounder.setRadius(4);
        createFolderBtnRounder.setStrokeWidth(2);
        createFolderBtnRounder.setPadding(25,25,25,30);
        // Runs last because it reads percentLayout and subContainer, bound above.
        updateSubscriptionBanner();
    }



    /**
     * When subscribed, removes the layout's margins and the upgrade container; GONE also frees the
     * container's space. Nothing here restores them if the subscription flag later turns false.
     */
    public void updateSubscriptionBanner() {
        if (subscriptionHelper.isSubscribed()) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) percentLayout.getLayoutParams();
            layoutParams.setMargins(0,0,0,0);
            percentLayout.setLayoutParams(layoutParams);

            subContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Queries subscription products after billing setup finishes. Only a zero response code with a
     * non-empty list updates price, and with several products the last one wins. Example: price
     * "$4.99" with code "USD" gives "$4.99 USD". Dialogs built before this callback keep the
     * default text.
     */
    private void loadSkuDetails() {
        List<String> skuList = BillingConfig.getSkuList("subs");
        getBillingManager().querySkuDetails("subs", skuList, new SkuInfoResponseListener() {

            @Override
            public void onResponse(int responseCode, List<SkuInfo> skuDetailsList) {
                if (responseCode == 0 && skuDetailsList != null
                        && skuDetailsList.size() > 0) {
                    for (SkuInfo skuDetails : skuDetailsList) {
                        Log.i(TAG, "Adding sku: " + skuDetails);
                        Log.d(TAG, skuDetails.getSku()+skuDetails.getTitle()+skuDetails.getPrice()+skuDetails.getDescription());
                        price = skuDetails.getPrice() +" " + skuDetails.getPriceCurrencyCode();
                    }
                }
            }
        });

    }

    /**
     * Requires the host to be an AppCompatActivity, or the cast fails.
     */
    public void showDialog(BaseDialogFragment dialog) {
        DialogUtils.show((AppCompatActivity)getActivity(), dialog);
    }


    /**
     * Builds the second template dialog with the loaded price, or a fixed default when none has
     * loaded yet, followed by "/month".
     */
    public void createSubscriptionDialog(){
        String infoText = " You can cancel your subscription or free trial by cancelling your subscription through you Google Play account settings," +
                " or it will " +
                "automatically renew. For more informaiton, please see our Privacy " +
                "Policy and EULA.";

        trialDialog = TemplateSecondFragment.newInstance("Try 3 Days", (price != null ? price : "4.99$") + "/month"
                , "Unlimited creation Folders","HD Quality Export","100% Ad-Free",
                "Continue to Trial","Restore Purchase",infoText,
                R.drawable.ic_close_gray,R.drawable.ic_unlimited, R.drawable.ic_hd_2,R.drawable.ic_no_ads_2,
                getResources().getColor(R.color.colorAccent),getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),getResources().getColor(R.color.white),getResources().getColor(R.color.black),
                getResources().getColor(R.color.bgYellow),getResources().getColor(R.color.white),getResources().getColor(R.color.white));

        // Continue and restore both start the same purchase call.
        trialDialog.setListener(new SecondTemplateListener() {
            @Override
            public void onCloseClick() {
                // Closing without a subscription leads straight to the third template dialog.
                if(!isSubscribed()){
                    showDialog(trialThirdDialog);
                }
            }

            @Override
            public void onContinueClick() {
                purchaseSubscription();
            }

            @Override
            public void onRestoreClick() {
                purchaseSubscription();
            }
        });
    }

    /**
     * Builds the third template dialog, shown when the second one is closed and when the free
     * folder limit is reached.
     */
    public void createTrialDialog(){
        String infoText =
                        "You can cancel your subscription or free trial by cancelling your subscription through you Google Play account settings," +
                                " or it will " +
                                "automatically renew. For more informaiton, please see our Privacy " +
                                "Policy and EULA.";

        trialThirdDialog = TemplateThirdFragment.newInstance("Start Your 3-day Trial now", (price != null ? price : "4.99$") + "/month"
                , "Unlimited creation of folders","HD Quality Export","100% Free Ads",
                "Create unlimited number of folders, and soft your document in ease",
                "Export clean files with highest resolution quality",
                "Get an ads free user experience when you upgrade to a premium account",
                "Unlimited creation of folders",
                "100% Ad-Free",
                "HD Quality Export",
                "Go Premium Now",
                "",
                infoText,
                R.drawable.top_illustration,R.drawable.ic_close_gray, R.drawable.ic_folder, R.drawable.ic_hd_1, R.drawable.ic_no_ads_1, R.drawable.ic_folder_2, R.drawable.ic_no_ads_2,R.drawable.ic_hd_2,
                getResources().getColor(R.color.white),getResources().getColor(R.color.white),getResources().getColor(R.color.colorAccent),getResources().getColor(R.color.textColor),getResources().getColor(R.color.textColor),getResources().getColor(R.color.textColor),getResources().getColor(R.color.black),getResources().getColor(R.color.textColor));


        trialThirdDialog.setListener(new ThirdTemplateListener() {
            @Override
            public void onCloseClick() {
                // Closing this dialog asks for camera and storage access through the helper.
                PermissionHelper.getInstance().requestPermissions(context, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            @Override
            public void onPurchaseClick() {
                purchaseSubscription();
            }
        });


    }

    /**
     * Subscribed users go through the upgrade flow with the monthly product as both the new and
     * the old product; everyone else starts a plain purchase. In both cases an analytics event is
     * logged afterwards.
     */
    private void purchaseSubscription()
    {
        if(isSubscribed()) {
            List<String> oldSkuList = new ArrayList<>();
            oldSkuList.add("document.scanner.whale.monthly_subscription");
            getBillingManager().initiateUpgradeFlow("document.scanner.whale.monthly_subscription", oldSkuList, "subs");
        }
        else {
            getBillingManager().initiatePurchaseFlow("document.scanner.whale.monthly_subscription", "subs");
        }

        //Log FireBase event for analytic
        Bundle params = new Bundle();
        params.putString("Activity", "Main Screen");
        params.putString("Action", "Click update button in main screen");
        analytics.logEvent("share_image", params);
    }

    /**
     * Replaces the list with search results, passing false for ALL and true for MARKED_DOC. Unlike
     * reloadDocuments it does not set hideCheckbox, and it does not update the empty view.
     */
    void searchDocuments(String text)
    {
        documents.clear();
        if(filter == Filter.ALL)
            DocumentDatabase.getInstance().search(documents, text, false);
        else if(filter == Filter.MARKED_DOC)
            DocumentDatabase.getInstance().search(documents, text, true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads with the given filter without storing it in the field.
     */
    void applyFilter(Filter filter)
    {
        reloadDocuments(filter);
        adapter.notifyDataSetChanged();
    }

    /**
     * The result comes back under 1003 to onActivityResult.
     */
    public void launchCamera()
    {
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        intent.putExtra("Parent", "");
        startActivityForResult(intent, 1003);

    }
    /**
     * Folders open in FolderActivity under 1005; files open in GridModeActivity under 1006 with
     * the rate-us flag. 1005 has no case in onActivityResult, so its refresh comes from
     * needsRefresh in onResume.
     */
    void openDocument(Document doc)
    {
        if(doc.isFolder)
        {
            Intent intent = new Intent(getActivity(), FolderActivity.class);
            intent.putExtra("parent", doc.id);
            intent.putExtra("name", doc.name);
            startActivityForResult(intent, 1005);
        }
        else
        {
            Intent intent = new Intent(getActivity(), GridModeActivity.class);
            intent.putExtra("parent", doc.id);
            intent.putExtra("name", doc.name);
            intent.putExtra("SHOW_RATE_US_KEY", true);
            startActivityForResult(intent, 1006);

        }
    }
    /**
     * Used after cropping and after a multi-page camera import.
     */
    public void openGridMode(String parent, String name)
    {
        Intent intent = new Intent(getActivity(), GridModeActivity.class);
        intent.putExtra("parent", parent);
        intent.putExtra("name", name);
        startActivityForResult(intent, 1006);
    }
    /**
     * Shared handler for every button that registered this fragment; ids without a case are
     * ignored.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_create_folder:
                createFolder(true);
                break;
            case R.id.btn_gallery:
                ensureStorageThenGallery();
                break;
            case R.id.btn_camera:
                // The camera button opens a chooser, and each choice closes it before starting its
                // own permission chain.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dlg_choosen);

                dialog.findViewById(R.id.btn_camera_dialog).setOnClickListener(v1 ->
                {
                    dialog.dismiss();
                    ensureStorageThenCamera();
                });

                dialog.findViewById(R.id.btn_gallery_dialog).setOnClickListener(v1 ->
                {
                    dialog.dismiss();
                    ensureStorageThenGallery();
                });

                dialog.show();
                break;
            case R.id.btn_bar_back:
                setSelectMode(false);
                break;
            case R.id.btn_bar_select_all:
                toggleSelectAll();
                break;
            case R.id.btn_bar_delete:
                confirmDelete();
                break;
            case R.id.btn_bar_to_folder:
                // Move is offered only when at least one item is selected.
                if(getSelectedCount() > 0)
                    showMoveToFolderDialog();
                break;
            case R.id.btn_bar_share:
                shareSelected();
                break;
            case R.id.rl_tv_bar_select_all:
                toggleSelectAll();
                break;
            default:
                break;
        }
    }

    /**
     * Lets the host supply the context before the views are built; the later null checks then
     * leave it unchanged.
     */
    public void setContext(Context context){
        this.context = context;
    }

    /**
     * The dialog reports back through onFolderChosen or onMoveTo.
     */
    void showMoveToFolderDialog()
    {

        LayoutInflater inflater = LayoutInflater.from(context);
        View messageLayout = inflater.inflate(R.layout.dlg_move_to_folder, null);

        new MoveFolderDialog(context, messageLayout, this).show();
    }

    //Select / deselect folder or document
    private RelativeLayout multiSelectBar,bottomBar;
    /**
     * Checkbox icon in the activity bar, kept in step with allSelected.
     */
    private ImageView selectAllIcon;

    /**
     * Flips allSelected and applies it both to the grid's checked state and to every item's
     * isSelected, then refreshes the count label; with an empty list only the icon and the count
     * change.
     */
    void toggleSelectAll()
    {
        allSelected = !allSelected;
        if(allSelected == true)
        {
            for(int i = 0; i < documents.size(); i++)
            {
                gridView.setItemChecked(i, true);
                documents.get(i).isSelected = true;
            }
            selectAllIcon.setImageResource(R.drawable.ic_checkbox_checked);

        }
        else
        {
            for(int i = 0; i < documents.size(); i++)
            {
                gridView.setItemChecked(i, false);
                documents.get(i).isSelected = false;

            }
            selectAllIcon.setImageResource(R.drawable.ic_checkbox);
        }

        selectedCountText.setText(String.format("%d Selected", getSelectedCount()));
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaving select mode always works and clears every selection; entering needs at least one
     * document, otherwise selectMode stays false. In both cases each row's checkbox visibility is
     * then matched to the resulting mode.
     */
    public void setSelectMode(boolean selectMode)
    {
        if(selectMode == false)
        {
            multiSelectBar.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            allSelected = false;
            selectAllIcon.setImageResource(R.drawable.ic_checkbox);
            gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            this.selectMode = false;
            for(int i = 0; i < documents.size(); i ++)
            {
                documents.get(i).isSelected = false;
            }
            // Selections were just cleared, so the file count is 0 and the label reads "0
            // Selected".
            selectedCountText.setText(String.format("%d Selected", getSelectedFileCount()));
        }
        else if(getDocumentCount() > 0)
        {
            multiSelectBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            toolbar.setVisibility(View.INVISIBLE);
            gridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            this.selectMode = true;
        }
        for(int i = 0; i < documents.size(); i ++)
        {
            documents.get(i).hideCheckbox = !this.selectMode;
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Does nothing without a selection; otherwise asks for confirmation before deleting.
     */
    void confirmDelete()
    {

        if(getSelectedCount() == 0)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle("Delete");
        builder.setMessage(R.string.msg_delete);
        builder.setPositiveButton(R.string.str_yes, new DeleteConfirmListener());
        builder.setNegativeButton(R.string.str_cancel, new DismissListener());
        builder.setCancelable(false);
        builder.show();
    }
    /**
     * Deletes every selected item; for a folder, its direct children from loadChildren are deleted
     * first and then the folder record. The in-memory list is left alone until the loop ends, so
     * the indices stay valid while records are removed.
     */
    class DeleteConfirmListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int whichButton)
        {
            for(int i = 0; i < documents.size(); i ++)
            {
                Document doc = documents.get(i);
                if(doc.isSelected)
                {
                    if(doc.isFolder)
                    {
                        ArrayList<Document> docs = new ArrayList<>();
                        DocumentDatabase.getInstance().loadChildren(docs, doc.id);
                        int size = docs.size();
                        for(int j = 0; j < size; j ++)
                        {
                            Document doc2 = docs.get(j);
                            DocumentDatabase.getInstance().delete(doc2);
                        }
                    }
                    DocumentDatabase.getInstance().delete(doc);
                }
            }
            // Reloads before recounting, so the count and the empty view reflect what is stored;
            // select mode ends when nothing is left.
            reloadDocuments(filter);
            adapter.notifyDataSetChanged();
            updateEmptyView();
            int selectedCount = getSelectedCount();
            selectedCountText.setText(String.format("%d Selected", selectedCount));
            if(documents.size() == 0)
            {
                setSelectMode(false);
            }
            dialog.dismiss();

        }
    }
    class DismissListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int whichButton)
        {
            dialog.dismiss();
        }
    }
    /**
     * Creates a folder from a name dialog. With atFront true the folder is put first in the list
     * and opened; with false the current selection is moved into it.
     */
    void createFolder(boolean atFront)
    {
        // Free users may create at most a few folders
        if(!BillingConfig.isPremium && DocumentDatabase.getInstance().getFolderCount() > 4)
        {
            // Reached when the folder count is greater than 4: a free user with 4 folders can
            // still create a fifth, but at 5 the trial dialog opens and no name dialog is shown.
            showDialog(trialThirdDialog);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View messageLayout = inflater.inflate(R.layout.dlg_create_folder, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Create new folder");
        builder.setView(messageLayout);
        builder.setCancelable(false);

        EditText nameEditText = (EditText)messageLayout.findViewById(R.id.txt_create_folder);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                KeyboardHelper.hide(getActivity(), nameEditText);
                String name = nameEditText.getText().toString();
                // An empty name only shows a toast; the dialog still closes on the button press
                // and nothing is stored.
                if(StringHelper.isEmpty(name))
                {
                    Toast.makeText(getActivity(), "Folder name can not be empty!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Document newDocument = new Document("");
                newDocument.isFolder = true;
                newDocument.name = name;
                newDocument.imagePath = "";
                newDocument.createDate = new Date().getTime();
                newDocument.content = "";
                DocumentDatabase.getInstance().insert(newDocument);
                if(atFront)
                {
                    // Added at the front of the in-memory list without a reload, then opened at
                    // once.
                    documents.add(0, newDocument);
                    adapter.notifyDataSetChanged();
                    openDocument(newDocument);
                }
                else
                {
                    moveSelectedTo(newDocument);
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyboardHelper.hide(getActivity(), nameEditText);
                dialog.cancel();
            }
        });

        builder.show();
        KeyboardHelper.show(getActivity(), nameEditText );
    }
    /**
     * Every result sets needsRefresh, and onResume runs after this callback, so request codes
     * without their own case, such as 1005, still get a reloaded list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        needsRefresh = true;
        // Every result is offered to the gallery picker first; a picked image is loaded and the
        // crop screen opened, regardless of the switch below.
        PickedImage image = GalleryPicker.getResult(requestCode, resultCode, data);
        if(image != null)
        {
            String path = image.getPath();
            importImage(path);
            launchCropActivity();
        }
        switch (requestCode){
            case 1008:
                if (resultCode != Activity.RESULT_OK)
                    return;
                // Picks the import routine by SDK level: one below Honeycomb, one below KitKat,
                // and the Uri-based routine from KitKat on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    FileImporter.importPreHoneycomb(context, data.getData());
                else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    FileImporter.importPreKitKat(context, data.getData());
                else
                    FileImporter.importFromUri(context, data.getData());
                break;

            case 1006:
                if (resultCode == Activity.RESULT_OK)
                {
                    reloadDocuments(filter);
                    adapter.notifyDataSetChanged();
                }
                break;
            case PICK_IMAGE_FROM_GALLERY_REQ_CODE:
                ensureStorageThenCamera();
                break;
            case 1003:
                // 5: the camera could not take the image
                if(resultCode == 5)
                    Toast.makeText(getActivity(), R.string.error_can_not_take_image, Toast.LENGTH_LONG).show();
                else if(resultCode == Activity.RESULT_OK)
                {
                    // A flags value of 1 marks a multi-page capture: the pages arrive as JSON
                    // under "DocumentArray" and are parsed into Document objects. Any other flags
                    // value means a single image, which goes to cropping.
                    if(data.getFlags() == 1)
                    {
                        String jsonValue = data.getStringExtra("DocumentArray");
                        List<Document> groupDocs = new Gson().fromJson(jsonValue, new DocumentListToken().getType());
                        importDocuments(groupDocs);
                    }
                    else
                        launchCropActivity();
                }
                break;
            // The crop screen returns the new document's parent id and name, which then open in
            // the page grid.
            case 1002:
                if(resultCode == Activity.RESULT_OK)
                    openGridMode(data.getExtras().getString("mParent"), data.getExtras().getString("mName"));
                break;
            default:
                break;
        }
    }
    /**
     * Names a new document "PDF File" plus the formatted date, adding the stored count in
     * parentheses when it is above zero; for example, with 3 stored documents the name ends in "
     * (3)". The document is flagged isNew and passed to CropActivity, whose result returns under
     * 1002.
     */
    void launchCropActivity()
    {
        int total = DocumentDatabase.getInstance().countDocuments("");
        String name = "PDF File " + StringHelper.formatDate(new Date().getTime());
        if(total > 0)
            name = name + " (" + total + ")";
        Intent intent = new Intent(getActivity(), CropActivity.class);
        Document document = new Document("");
        document.isNew = true;
        document.name = name;
        intent.putExtra("document", document);
        startActivityForResult(intent, 1002);
    }
    /**
     * Loads the image at the path and stores it, together with the path, in ScanApplication for
     * the crop screen; a null bitmap leaves the stored values unchanged, and failures are only
     * logged.
     */
    void importImage(String path)
    {
        try
        {
            Bitmap bitmap = BitmapLoader.load(getContext(), Uri.fromFile(new File(path)));
            if(bitmap == null)
                return;
            ScanApplication.setCurrentBitmap(bitmap);
            ScanApplication.setCurrentImagePath(path);
            bitmap.recycle();
        }
        catch (Exception e)
        {
            ErrorLogger.log(e);
        }
    }
    /**
     * Groups captured pages under a new parent document: the parent copies its image, date,
     * content, source, filter and rotation fields from the first page; each page gets the parent's
     * id and a 1-based pageIndex, and the pages are inserted before the parent. Three pages get
     * pageIndex 1, 2 and 3. An empty list returns before anything is stored. The parameter hides
     * the field of the same name.
     */
    void importDocuments(List<Document> documents)
    {
        if(documents.size() < 1)
            return;
        String title = "PDF File " + StringHelper.formatDate(new Date().getTime());
        Document newDoc = new Document("");
        newDoc.name = title;
        newDoc.imagePath = documents.get(0).imagePath;
        newDoc.createDate = documents.get(0).createDate;
        newDoc.content = documents.get(0).content;
        newDoc.sourceType = documents.get(0).sourceType;
        newDoc.isNew = documents.get(0).isNew;

        newDoc.filterType = documents.get(0).filterType;
        newDoc.rotation = documents.get(0).rotation;

        for(int i  = 0; i < documents.size(); i ++)
        {
            // Reads newDoc.id right after construction, before newDoc itself is inserted.
            documents.get(i).parentId = newDoc.id;
            documents.get(i).pageIndex = i + 1;
            DocumentDatabase.getInstance().insert(documents.get(i));
        }
        DocumentDatabase.getInstance().insert(newDoc);

        openGridMode(newDoc.id, newDoc.name);

    }

    /**
     * Reloads only when a child activity has returned since the last resume, then reapplies the
     * empty state. Blinking starts only when the state changes from not empty to empty, so
     * resuming while already empty does not start a second animator.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if(needsRefresh == true)
        {
            reloadDocuments(filter);
            adapter.notifyDataSetChanged();

            needsRefresh = false;
        }

        if(documents.size() > 0)
        {
            emptyBackground.setVisibility(View.INVISIBLE);
            tapImage.setVisibility(View.INVISIBLE);
            nothingText.setVisibility(View.INVISIBLE);
            tapHereText.setVisibility(View.INVISIBLE);
            emptyVisible = false;
            stopBlink(cameraButton);
        }
        else
        {
            emptyBackground.setVisibility(View.VISIBLE);
            tapImage.setVisibility(View.VISIBLE);
            nothingText.setVisibility(View.VISIBLE);
            tapHereText.setVisibility(View.VISIBLE);
            if(emptyVisible == false)
            {
                emptyVisible = true;
                startBlink(cameraButton);
            }
        }
    }
    /**
     * Clears the ad callback so it no longer reaches this fragment, then stops the blink.
     * emptyVisible is reset before cancelling because cancelling an animator fires onAnimationEnd,
     * and the listener would otherwise start the set again.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AdManager.getInstance().setCallback(null);
        emptyVisible = false;
        cameraButton.clearAnimation();
        cameraButton.animate().cancel();

        if(blinkAnimator != null) {
            blinkAnimator.cancel();
            blinkAnimator.removeAllListeners();
            blinkAnimator = null;
        }

        blinkAnimator = null;
    }

    /**
     * Blinks the view in two-second cycles. Each cycle end restarts the set while emptyVisible is
     * true and otherwise sets alpha back to 1, so callers set emptyVisible before calling.
     */
    public static void startBlink(View view)
    {
        ObjectAnimator p1 = ObjectAnimator.ofFloat(view,"alpha",1,0.5f).setDuration(1000);
        ObjectAnimator p2 = ObjectAnimator.ofFloat(view,"alpha",0.5f,1f).setDuration(1000);
        blinkAnimator = new AnimatorSet();
        // play(p1).after(p2) runs p1 once p2 ends, so each cycle first brings the view from 0.5 up
        // to 1 and then fades it back to 0.5.
        blinkAnimator.play(p1).after(p2);

        // Restart while the empty view is shown, otherwise restore full opacity
        blinkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try
                {
                    if (emptyVisible)
                        blinkAnimator.start();
                    else
                        view.setAlpha(1);
                }
                catch (StackOverflowError e) {}
            }
        });

        blinkAnimator.start();
    }
    /**
     * Cancels only view-level animations; the blink set stops restarting because callers have
     * already set emptyVisible to false, and its end listener then sets alpha back to 1.
     */
    public static void stopBlink(View view)
    {
        view.clearAnimation();

        if(SdkCheck.canAnimateViews())
            view.animate().cancel();
    }
    //SORT DOCUMENT FOLDER
    public void showSortDialog()
    {
        // The dialog receives the current sort type and reports a choice through the three onSort
        // callbacks.
        View view = getLayoutInflater().inflate(R.layout.sort_listview, null);
        new SortDialog(context , view, this, sortType).show();
    }

    /**
     * Each sort callback reloads only when the choice differs from the current one, so picking the
     * active sort again does nothing.
     */
    @Override
    public void onSortCreateUp() {
        if(sortType != Constant.SORT_TYPE.CREATE_UP)
        {
            sortType = Constant.SORT_TYPE.CREATE_UP;
            reloadDocuments(filter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSortCreateDown() {
        if(sortType != Constant.SORT_TYPE.CREATE_DOWN)
        {
            sortType = Constant.SORT_TYPE.CREATE_DOWN;
            reloadDocuments(filter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSortNameAZ() {
        if(sortType != Constant.SORT_TYPE.NAMEA2Z)
        {
            sortType = Constant.SORT_TYPE.NAMEA2Z;
            reloadDocuments(filter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * "new_folder" means the user asked for a new folder: createFolder(false) moves the selection
     * into it once it is named. Any other key is looked up, and the first folder among the matches
     * becomes the target.
     */
    @Override
    public void onFolderChosen(String key)
    {
        if(key.equals("new_folder"))
        {
            createFolder(false);
            return;
        }
        ArrayList<Document> found = new ArrayList<>();
        DocumentDatabase.getInstance().findDocuments(found, key);
        Document target = null;
        for(int i = 0; i < found.size(); i ++)
        {
            if(found.get(i).isFolder)
            {
                target = found.get(i);
                break;
            }
        }
        moveSelectedTo(target);
    }

    @Override
    public void onMoveTo(Document toDocument)
    {
        moveSelectedTo(toDocument);
    }

    /**
     * Shows the empty placeholders and starts the blink when the list is empty, and otherwise
     * hides them and stops it; unlike onResume, it starts the blink even if the placeholders were
     * already showing.
     */
    public void updateEmptyView()
    {
        if(documents.size() > 0)
        {
            emptyBackground.setVisibility(View.INVISIBLE);
            tapImage.setVisibility(View.INVISIBLE);
            nothingText.setVisibility(View.INVISIBLE);
            tapHereText.setVisibility(View.INVISIBLE);
            emptyVisible = false;
            stopBlink(cameraButton);
        }
        else
        {
            emptyBackground.setVisibility(View.VISIBLE);
            tapImage.setVisibility(View.VISIBLE);
            nothingText.setVisibility(View.VISIBLE);
            tapHereText.setVisibility(View.VISIBLE);
            emptyVisible = true;
            startBlink(cameraButton);
        }
    }


    //Click to folder / document
    class ItemClickListener implements AdapterView.OnItemClickListener
    {
        /**
         * In select mode a tap toggles the item and recomputes the count and the select-all icon;
         * outside it, a locked item only shows a toast and any other item opens.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Document doc = documents.get(position);
            if(selectMode)
            {
                doc.isSelected = !doc.isSelected;
                adapter.notifyDataSetChanged();
                selectedCountText.setText(String.format("%d Selected", getSelectedCount()));
                // All selected means every row in the current list, folders included.
                if(getSelectedCount() == getDocumentCount())
                {
                    selectAllIcon.setImageResource(R.drawable.ic_checkbox_checked);
                    allSelected = true;
                }
                else
                {
                    selectAllIcon.setImageResource(R.drawable.ic_checkbox);
                    allSelected = false;
                }
            }
            else
            {
                gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if(doc.isLocked)
                {
                    Toast.makeText(getActivity(), "Locked file", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    searchView.hideKeyboard(view);
                    openDocument(doc);
                }
            }
        }
    }
    class ItemLongClickListener implements AdapterView.OnItemLongClickListener
    {
        /**
         * Starts select mode with the pressed item toggled on; while already in select mode a long
         * press does nothing. Returning true consumes the press, so no ordinary item click follows
         * it.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Document doc = documents.get(position);
            if(selectMode == false)
            {
                setSelectMode(true);
                doc.isSelected = !doc.isSelected;
                adapter.notifyDataSetChanged();
                selectedCountText.setText(String.format("%d Selected", getSelectedCount()));
                if(getSelectedCount() == getDocumentCount())
                {
                    selectAllIcon.setImageResource(R.drawable.ic_checkbox_checked);
                    allSelected = true;
                }
                else
                {
                    selectAllIcon.setImageResource(R.drawable.ic_checkbox);
                    allSelected = false;
                }
            }
            return true;
        }
    }
    class SearchQueryListener implements MaterialSearchView.OnQueryTextListener
    {
        /**
         * An empty query restores the list, and any other text runs a database search; text
         * changes are ignored until the query is submitted.
         */
        @Override
        public boolean onQueryTextSubmit(String query) {
            if(query.isEmpty())
                applyFilter(filter);
            else
                searchDocuments(query);
            return false;
        }
        @Override
        public boolean onQueryTextChange(String newText) {
            return true;
        }
    }
    class SearchViewListener implements MaterialSearchView.SearchViewListener
    {
        @Override
        public void onSearchViewShown() {

        }

        /**
         * Closing the search view restores the list that the search replaced.
         */
        @Override
        public void onSearchViewClosed() {

            applyFilter(filter);
        }
    }
    /**
     * Enters select mode with nothing selected, then brings the label and icon in line.
     */
    class SelectButtonListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            if(selectMode == true)
                return;
            setSelectMode(true);
            adapter.notifyDataSetChanged();
            selectedCountText.setText(String.format("%d Selected", getSelectedCount()));
            if(getSelectedCount() == getDocumentCount())
            {
                selectAllIcon.setImageResource(R.drawable.ic_checkbox_checked);
                allSelected = true;
            }
            else
            {
                selectAllIcon.setImageResource(R.drawable.ic_checkbox);
                allSelected = false;
            }
        }
    }
    /**
     * Counts selected rows of both kinds.
     */
    public int getSelectedCount()
    {
        int count = 0;
        for(int i = 0; i < documents.size(); i ++)
        {
            Document doc = documents.get(i);
            if(doc.isSelected)
                count ++;
        }
        return count;
    }
    public int getDocumentCount()
    {
        return documents.size();
    }
    /**
     * Counts only selected files, leaving folders out.
     */
    public int getSelectedFileCount()
    {
        int count = 0;
        for(int i = 0; i < documents.size(); i ++)
        {
            Document doc = documents.get(i);
            if(doc.isSelected && doc.isFolder == false)
                count ++;
        }
        return count;
    }
    public boolean isSelectMode()
    {
        return selectMode;
    }

    public void moveSelectedTo(Document toDocument)
    {
        for(int i = 0; i < documents.size(); i ++)
        {
            Document doc = documents.get(i);
            if(doc.isSelected)
            {
                if(doc.isFolder) //folder
                {
                    ArrayList<Document> subDocuments = new ArrayList<>();
                    DocumentDatabase.getInstance().loadChildren(subDocuments, doc.id);
                    int size = subDocuments.size();
                    for(int j = 0; j < size; j ++)
                    {
                        Document subDocument = subDocuments.get(j);
                        subDocument.parentId = toDocument.id;
                        DocumentDatabase.getInstance().update(subDocument);
                    }
                }
                else
                {
                    doc.parentId = toDocument.id;
                    DocumentDatabase.getInstance().update(doc);
                }
            }
        }
        documents.clear();
        reloadDocuments(filter);
        adapter.notifyDataSetChanged();
        setSelectMode(false);
    }

    /**
     * Collects page groups to share: a selected file is one group named after it, and a selected
     * folder adds one group per child document, named "folder-child", for example "Work-Invoice".
     * Each group holds that document's own children as pages. A dialog then lets the user choose
     * PDF or images.
     */
    void shareSelected()
    {
        if (getSelectedCount() <= 0)
            return;

        ArrayList<ArrayList<Document> > groups = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();

        for(int i = 0; i < documents.size(); i ++)
        {
            Document doc = documents.get(i);
            if(doc.isSelected) {
                if(doc.isFolder) //Folder
                {
                    ArrayList<Document> subDocuments = new ArrayList<>();
                    DocumentDatabase.getInstance().loadChildren(subDocuments, doc.id);
                    int size = subDocuments.size();
                    for(int j = 0; j < size; j ++)
                    {
                        Document subDoc = subDocuments.get(j);
                        ArrayList<Document> pages = new ArrayList<>();
                        DocumentDatabase.getInstance().loadChildren(pages, subDoc.id);
                        groups.add(pages);
                        names.add(doc.name + "-" + subDoc.name);
                    }
                }
                else
                {
                    ArrayList<Document> pages = new ArrayList<>();
                    DocumentDatabase.getInstance().loadChildren(pages, doc.id);
                    groups.add(pages);
                    names.add(doc.name);
                }
            }
        }

        ArrayList<ShareItem> shareOptions = new ArrayList<ShareItem>();
        // The list position is passed to ShareTask as its mode, so this order must hold: PDF first
        // (0), images second (1).
        shareOptions.add(new ShareItem("Share PDF file", ""));
        shareOptions.add(new ShareItem("Share Image file", ""));

        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.share_listview, null);

        final AlertDialog dialog;
        // The dialog is built only while the activity is not finishing; otherwise the list is
        // still wired, but no dialog is shown.
        if(!((Activity) context).isFinishing())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            builder.setTitle("Share as");
            dialog = builder.create();

            dialog.show();
        }
        else
            dialog = null;

        ListView listview = (ListView) view.findViewById(R.id.listView1);
        ShareItemAdapter theAdapter = new ShareItemAdapter(context, shareOptions);
        listview.setAdapter(theAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,
                                    long id) {
                // The task starts on each click, but dismissing the dialog and leaving select mode
                // happen only while the dialog is showing.
                new ShareTask((Activity) context, groups, position, names).execute(new Void[0]);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    setSelectMode(false);
                }

            }

        });
    }

    /**
     * Builds the share files off the UI thread. PDF mode writes one file per group. Image mode
     * re-saves every decodable page image. Afterwards it opens a chooser with all resulting URIs,
     * or shows a failure message when PDF mode wrote no file.
     */
    class ShareTask extends AsyncTask implements PdfCreator.ProgressListener
    {
        /**
         * Last percentage shown, from 0 to 100 for the group in progress.
         */
        int progress = 0;
        private Activity activity;

        ProgressDialog progressDialog;
        /**
         * Paths of re-saved images in image mode, turned into share URIs afterwards.
         */
        List<String> imagePaths = new ArrayList<>();
        /**
         * Page image paths of the PDF being built, cleared for each group.
         */
        List<String> pagePaths = new ArrayList<>();
        ArrayList<ArrayList<Document>> documentGroups = new ArrayList<>();
        /**
         * One content URI for each PDF that was written without an exception.
         */
        ArrayList<Uri> theTargets = new ArrayList<>();
        ArrayList<String> names;
        int mode = 0; //0 : PDF, 1 : Image
        /**
         * Page count of the group being converted; onProgress divides by it.
         */
        int totalPages;

        public ShareTask(Activity activity, ArrayList<ArrayList<Document>> documentGroups, int mode, ArrayList<String> names)
        {
            this.activity = activity;
            this.documentGroups = documentGroups;
            this.names = names;
            this.mode = mode;
            this.totalPages = 0;
        }

        //progress dialog
        @Override
        protected void onPreExecute() {
            // Creates the dialog once, shows it, then sets the title to match the mode.
            if( null == progressDialog ) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle("Creating Pdf file");
                progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
                progressDialog.setCancelable( false );
            }
            progressDialog.show();
            if(mode == 0)
                progressDialog.setTitle("Creating Pdf file");
            else if(mode == 1)
                progressDialog.setTitle("Compressing");
        }
        /**
         * Does the work off the UI thread: PDF mode writes one file per group into a folder under
         * external storage, creating the folder when missing; image mode decodes every page and
         * saves it again. A group that throws one of the caught types is logged and skipped.
         */
        protected Boolean processFiles(Void... param) {

            if (mode == 0) //PDF file
            {
                File externalSharedDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "QuickScannerPlus");
                if (!externalSharedDir.exists())
                {
                    externalSharedDir.mkdir();
                }
                for (int i = 0; i < documentGroups.size(); i++)
                {
                    ArrayList<Document> pages = documentGroups.get(i);
                    // The file name is the group's entry in names plus ".pdf", for example
                    // "Work-Invoice.pdf".
                    File theFile = new File(externalSharedDir, names.get(i) + ".pdf");
                    pagePaths.clear();
                    // Set before conversion so that onProgress can turn page counts into a
                    // percentage.
                    totalPages = pages.size();
                    for (int j = 0; j < totalPages; j++)
                    {
                        pagePaths.add(pages.get(j).imagePath);
                    }
                    try
                    {
                        PdfCreator.create(context, pagePaths, theFile.getAbsolutePath(), this);
                        // Exposes the file through the app's FileProvider, whose authority is the
                        // package name plus ".provider"; the URI is added only when creation did
                        // not throw.
                        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", theFile);
                        theTargets.add(uri);
                    }
                    catch (IOException e)
                    {
                        ErrorLogger.log(e);
                    }
                    catch (NullPointerException e)
                    {
                        ErrorLogger.log(e);
                    }
                    catch (OutOfMemoryError e)
                    {
                        ErrorLogger.log(e);
                    }
                    catch (RuntimeException e)
                    {
                        ErrorLogger.log(e);
                    }

                }
            }
            else if(mode == 1)
            {
                imagePaths.clear();
                for(int i = 0; i < documentGroups.size(); i ++)
                {
                    ArrayList<Document> pages = documentGroups.get(i);
                    for(int j = 0; j < pages.size(); j ++)
                    {
                        // Pages that fail to decode are skipped and add nothing to imagePaths.
                        Bitmap bitmap = BitmapFactory.decodeFile(pages.get(j).imagePath);
                        if(bitmap != null)
                            imagePaths.add(BitmapSaver.save(bitmap));
                        // Progress starts over for each group: with 4 pages it goes 25, 50, 75,
                        // 100.
                        progress = (int) ((( j   + 1) / (float)pages.size())*100);
                        progressDialog.setProgress(progress);
                    }
                }
            }
            // Image mode always reports success, even with no images; PDF mode succeeds only when
            // at least one URI was produced.
            return mode != 0 || !theTargets.isEmpty();
        }

        @Override
        protected Object doInBackground(Object[] args0) {
            // The raw AsyncTask types make casts necessary here and in onPostExecute.
            return this.processFiles((Void[]) args0);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.shareFiles((Boolean) result);
        }

        /**
         * Runs on the UI thread after the work: closes the progress dialog, then either opens a
         * chooser with every produced URI under EXTRA_STREAM or shows a retry message.
         */
        protected void shareFiles(Boolean isSuccess) {
            if( null != progressDialog && progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }

            if( isSuccess )
            {
                Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                if (mode == 0) { //PDF
                    share.setType("application/pdf");
                    imageUris = theTargets;
                } else {
                    share.setType("image/*");
                    for(int i = 0; i < imagePaths.size(); i ++)
                        imageUris.add(FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".provider", new File(imagePaths.get(i))));
                }

                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                share.putExtra(Intent.EXTRA_SUBJECT, "");
                share.putExtra(Intent.EXTRA_TEXT, "");
                // Started on the activity, so results under 1010 go to the activity's result
                // handler rather than to this fragment's.
                activity.startActivityForResult(Intent.createChooser(share, activity.getText(R.string.share_chooser_title)),1010);
            }  else {
                Toast.makeText(activity, "Sorry. Please try again.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onProgress(int progress) {
            // Only PDF mode reports progress here; for example, page 3 of 12 gives 25.
            if(mode == 0)
            {
                this.progress = (int) (((float) progress / totalPages) * 100);
                progressDialog.setProgress(this.progress);
            }
        }
    }

    /**
     * Receives billing events: setup completion triggers the product query, and each purchase
     * update works out the subscription state again from scratch.
     */
    class SubscriptionListener implements BillingManager.BillingUpdatesListener
    {

        @Override
        public void onBillingClientSetupFinished() {
            loadSkuDetails();
        }

        @Override
        public void onPurchasesUpdated(List<PurchaseInfo> history) {
            // Both flags are cleared first, so a history without the monthly product leaves the
            // user not subscribed; the banner is refreshed only when that product is found.
            subscriptionHelper.setSubscribed(false);
            BillingConfig.isPremium = false;
            for (PurchaseInfo purchase : history) {
                switch (purchase.getSku()) {
                    case "document.scanner.whale.monthly_subscription":
                        subscriptionHelper.setSubscribed(true);
                        updateSubscriptionBanner();
                        BillingConfig.isPremium = true;
                        break;
                }
            }
        }
    }

    /**
     * The subclass keeps the generic List<Document> type available through getType() for
     * Gson.fromJson.
     */
    class DocumentListToken extends TypeToken<List<Document>> {}

}
