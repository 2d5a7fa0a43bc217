/*
 * Drives the app's main screen: a four-page pager with a dial keypad and call logs, a contact
 * list, recharge options and a personal centre, plus bottom tabs, per-page title bars and popup
 * menus. initData sets adapters on views that initView finds, and bindEvent attaches
 * listViewOnScrollListener, which initData creates, so the three hooks must run in that order.
 * Typing and search input reach filterDial and filterContacts through the shared handler after a
 * delay. AsyncTasks fetch recharge amounts, recent messages and the caller-display setting, then
 * write results back onto the views. Much state lives in static fields of SaveCallApplication and
 * GlobalVariable that services and other activities share, and broadcast receivers plus lifeState
 * decide when it is reloaded.
 */
package hk.com.misalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ffcs.inapppaylib.PayHelper;
import com.galriria.adapter.CallLogAdapter;
import com.galriria.adapter.ContactsAdapter;
import com.galriria.adapter.DialFilterAdapter;
import com.galriria.adapter.InviteAdapter;
import com.galriria.adapter.NoticeListAdapter;
import com.galriria.adapter.RecentListAdapter;
import com.galriria.adapter.ViewPagerAdapter;
import com.galriria.app.wall.AppWallMainActivity;
import com.galriria.common.ui.AlphabetListView;
import com.galriria.common.ui.ChooseDialog;
import com.galriria.common.ui.MainViewPager;
import com.galriria.common.ui.MenuDialog;
import com.galriria.common.ui.MyImgScroll;
import com.galriria.common.ui.NumberTipTextView;
import com.galriria.common.ui.RechargeAmountItemView;
import com.galriria.common.ui.TipRadioButton;
import com.galriria.common.utils.BitmapDownloadUtils;
import com.galriria.common.utils.CallLogUtil;
import com.galriria.common.utils.IntentUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.common.utils.ZLTContactUtil;
import com.galriria.db.ContactsDB;
import com.galriria.db.GroupDB;
import com.galriria.db.MsgRecentDB;
import com.galriria.entity.CallLogBean;
import com.galriria.entity.CallLogDataBean;
import com.galriria.entity.ChatEntity;
import com.galriria.entity.GroupEntity;
import com.galriria.entity.MsgRecent;
import com.galriria.entity.RechargeAmount;
import com.galriria.entity.UserInfo;
import com.galriria.entity.ZLTContact;
import com.galriria.helper.ChatDataCenter;
import com.galriria.helper.ChatUtils;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.MobileAnalyser;
import com.galriria.helper.T9Filter;
import com.galriria.helper.UpgradeHelper;
import com.galriria.helper.WebNavigator;
import com.galriria.rmi.GetRechargeAmount;
import com.galriria.rmi.GetUserInfo;
import com.galriria.rmi.MobileMarketTask;
import com.galriria.rmi.MobileTelecomSubmit;
import com.galriria.rmi.SetCallDisplay;
import com.galriria.rmi.bean.Combo;
import com.galriria.rmi.bean.MobileTelecomSubmitResp;
import com.galriria.rmi.bean.PayChannel;
import com.galriria.rmi.bean.ScrolldetailResp;
import com.galriria.rmi.bean.SubscribeBean;
import com.galriria.service.Heartbeat;
import com.galriria.service.SaveCallService;
import com.taobao.newxp.common.AlimmContext;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.view.ExchangeViewManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class MainActivity extends BaseActivity {
    /**
     * Holds four pages in the fixed order dial, contact, recharge and personal, matching the
     * INDEX_ constants. Scrolling is switched off with setCanScroll(false) while the dial page's
     * bottom call bar is showing, so a swipe cannot leave a half-typed number behind.
     */
    MainViewPager view_pager;
    public FrameLayout topbar;
    /**
     * Indexed the same way as the pager pages. onPageSelected and onNewIntent index it with the
     * page position, so it must keep exactly one entry per page. Entry 3 is briefly disabled after
     * the dial number is cleared, and entry 0 is disabled while a keypad animation runs.
     */
    TipRadioButton[] rbBottomTab = null;
    /**
     * One title bar per page, indexed like the pager. showTitle makes only the entry for the
     * current page visible.
     */
    View[] viewTitle;
    /**
     * Overlay that is made visible while the contact or message popup is open and hidden again by
     * PopWndDismissListener. It is looked up lazily by whichever popup initialiser runs first.
     */
    View view_shield;
    LinearLayout bottom_linear, top_linear;
    private LinearLayout recharge_by_phone_contain, linear_amount_container;
    ImageButton ib_contact_popset, ib_dial_popset, ib_dial_delete,
            ib_message_popadd;
    private ImageButton ib_save_dilog_close;
    /**
     * Page indexes into view_pager and rbBottomTab. INDEX_MESSAGE is page 2, and that page holds
     * the recharge layout, which is why selecting it triggers initOnlineRechargeData.
     */
    public static final int INDEX_DIAL = 0;
    public static final int INDEX_CONTACT = 1;
    public static final int INDEX_MESSAGE = 2;
    public static final int INDEX_PERSONAL = 3;
    /**
     * What codes for the shared handler. Dial filtering is posted 500 ms after the last keystroke,
     * contact filtering 200 ms after, and the personal tab is re-enabled about 1.5 s after the
     * dial number becomes empty.
     */
    private final int MSG_FILTER_DIAL = 1;
    private final int MSG_FILTER_CONTACT = 2;
    private final int MSG_FLIP_PROMOTIONS = 3;
    private final int MSG_ENABLEMOREBUTTON = 4;
    private final int MSG_FILTER_MESSAGE = 5;
    /**
     * Id of the managed progress dialog that onCreateDialog builds and ShowCallerSetTask shows and
     * removes.
     */
    private final int DIALOG_SHOWCALLER_SET = 1;
    LayoutInflater mInfalter;
    EditText et_search_contact, et_search_message;
    Resources res;
    ConfigService configService;
    Button btn_gamehall, btn_make_money, btn_caipiao,
            btn_promotions, btn_dial_bottom_control;
    RelativeLayout rl_top_person_detail;
    RadioGroup rg_contact_type, rg_calllog_type;
    RadioButton rb_contact_all, rb_contact_user, rb_calllog_all,
            rb_calllog_missed;
    // 拨号界面控件
    LinearLayout linKeyboard, linear_dial_bottom, linear_dial_call, linear_pre;
    TextView tv_dial_telnum, tv_dial_pop_showcaller, tv_dial_pop_hidecaller;
    ListView listview_dial_calllog, listview_dial_filter, list_message;
    ListView contactListView;
    Animation keyboardShowAnim, keyboardHideAnim;
    /**
     * True while the dial keypad is hidden or animating out. It is flipped at the start of the
     * animation, so a tab tap during the out animation already sees the keypad as hidden.
     */
    boolean isKeypadHide = false;
    /**
     * Set while a keypad show or hide animation is running. showKeypad and hideKeypad ignore calls
     * while it is set, and it is cleared in the animations' onAnimationEnd, so the two animations
     * cannot overlap.
     */
    boolean lockAnimal = false;
    ListViewOnScrollListener listViewOnScrollListener;
    BottomTabClickLisener bottomTabClickLisener;
    // 标记联系人显示频道得View
    public LinearLayout lin_anim;
    public ImageView anim;
    public AnimationDrawable animationDrawable;
    private LinearLayout ll_contact;
    private RelativeLayout rl_access_desc;
    // 联系人界面控件
    AlphabetListView alphabetListView;
    /**
     * Set once the user grants contact upload through btn_access. When set, switching to the
     * user-contacts tab shows the loading animation strip again.
     */
    public boolean isRefreshContacts = false;
    PopupWindow dialPopWnd, contactsPopWnd, messagePopWnd;
    PopWndDismissListener popWndDismissListener;
    PopItemClickListener popItemClickListener;
    // 预设控件
    private LinearLayout ll_first, ll_second, ll_third;
    LinearLayout ll_gamehall;
    TextView tv_username, tv_balance, tv_integral;
    private NumberTipTextView btn_msg_center;
    private ImageView iv_icon;
    private TextView tv_msg_count;
    MyImgScroll mi_topad;
    private LinearLayout dotContainer;
    // encapsulate sharedpreference
    SharedPreferences sp;
    // timer
    Timer promotionsTimer;
    /**
     * The caller-display choice picked in the dial popup. ShowCallerSetTask reads it on its
     * background thread, so it must be assigned before the task is executed, as both popup
     * handlers do.
     */
    private boolean isShowCaller;
    /**
     * Slides for the personal-page banner. The first entry is the account summary view from
     * getPersonDetail, and adHandler appends one image per downloaded ad before calling
     * mi_topad.updateView.
     */
    private List<View> adImageViews;
    // 充值界面控件
    private RelativeLayout recharge_online_rl;
    private LinearLayout recharge_by_phone_ll;
    // reload recharge amount from server
    private RechargeMoneyByPhoneTask rechargeMoneyByPhoneTask;
    /**
     * Phone-bill payment task started from getRechargeView when the selected sim type is 16777217.
     * It is cancelled in onDestroy.
     */
    private MobileMarketTask task;
    // 拨号界面的通话记录适配器
    CallLogAdapter adapterCalllog;
    // 联系人界面的联系人适配器
    ContactsAdapter adapterContacts;
    // 最近消息列表适配器
    RecentListAdapter adapterMsgRecent;
    // 拨号界面的过滤适配器
    DialFilterAdapter adapterDialFilter, dialFilterAdapter;
    // 最近消息
    List<MsgRecent> msgRecentList;
    /**
     * Subset of recent messages whose partner matches a subscription jid, rebuilt on every load of
     * the recent-message list.
     */
    private List<MsgRecent> nodeMsgList;
    /**
     * Sum of unReadCount over nodeMsgList. It is reset to zero before each recount so repeated
     * loads do not accumulate.
     */
    private int nodeTotalUnreadCount = 0;
    LoadMsgRecentDataTask loadMsgRecentDataTask;
    ContactCallLogUpdateReceiver contactCallLogUpdateReceiver;
    MsgRecentChangeReceiver msgRecentChangeReceiver;
    private NotifyActivityBroadCast notifyBroadCast;
    /**
     * Coarse lifecycle marker: -1 before onStart, then 2 started, 3 resumed, 4 paused, 5 stopped
     * and 6 destroyed. MsgRecentChangeReceiver reloads messages only when it is 3.
     */
    int lifeState = -1;

    // 省钱对话框按钮
    private Button btn_feedback, btn_share, btn_to_marking, btn_earn_money;
    private View tipsView;
    private ScrollView sv_recharge;
    private RechargeMoneyOnlineTask rechargeMoneyOnlineTask;
    private FrameLayout fl_rechager_card;
    /**
     * Guards the fetch that runs when no recharge amounts are cached yet. It is set before
     * RechargeMoneyOnlineTask starts and cleared in its onPostExecute, so a second request in the
     * meantime only shows a toast.
     */
    private boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Closes every screen kept in the pre-login list before this one builds its own UI, so
        // back navigation cannot return to login-flow screens.
        for (Activity act : SaveCallApplication.unloginActivities) {
            act.finish();
        }

        super.onCreate(savedInstanceState);

        // Asks SaveCallService to load ad data. The result comes back as the main-view broadcast
        // that NotifyActivityBroadCast handles, so that receiver is registered right after this
        // call.
        Intent intent = new Intent(getApplicationContext(), SaveCallService.class);
        intent.setAction("com.galriria.ui.load.ad");
        startService(intent);
        // 注册广播
        registerUpdateViewBroadCast();

        // 主界面加载时，初始化并启动sipservice。
        Intent intent2 = new Intent("com.csipsimple.service.SipService");
        intent2.setPackage(SaveCallApplication.appContext.getPackageName());
        intent2.putExtra("outgoing_activity", getComponentName());
        startService(intent2);
    }

    /**
     * Registers for the main-view update and save-dialog broadcasts. unregisterAllReceiver
     * releases it in onDestroy, and a second call here without that would register a second
     * receiver instance.
     */
    private void registerUpdateViewBroadCast() {
        notifyBroadCast = new NotifyActivityBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galriria.ui.main.view");
        filter.addAction("com.galriria.ui.show.savedialog");
        registerReceiver(notifyBroadCast, filter);
    }

    // 非发布版本时提醒开发者关闭日志输出
    private void remindProgramer() {
        // Shows a long toast in non-release builds only, as a reminder that log output is still
        // switched on.
        if (!GlobalVariable.RELEASE) {
            Toast.makeText(this, "当前属于logcat正在输出，发布前请关闭", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void initView() {
        LogUtil.writeLog("MainActivity");
        // The content view has to be set before any findViewById below, because the title bars and
        // tab buttons live in activity_main rather than in the pages.
        setContentView(R.layout.activity_main);
        view_pager = (MainViewPager) findViewById(R.id.view_pager);
        topbar = (FrameLayout) findViewById(R.id.topbar);

        // The order in which pages are added fixes their pager index, and therefore the meaning of
        // INDEX_DIAL through INDEX_PERSONAL and of each rbBottomTab slot.
        ArrayList<View> listPager = new ArrayList<View>();
        // layoutinflater
        mInfalter = getLayoutInflater();
        // 四个页面;
        View dialView = mInfalter.inflate(R.layout.viewpager_dial, null);

        View contactView = mInfalter.inflate(R.layout.viewpager_contact, null);
        View rechargeView = mInfalter.inflate(R.layout.recharege, null);

        View personalView = mInfalter.inflate(
                R.layout.viewpager_personal_center, null);

        listPager.add(dialView);
        listPager.add(contactView);
        listPager.add(rechargeView);
        listPager.add(personalView);

        // Pages are inflated with a null parent and handed to the adapter, which attaches them to
        // the pager when they are shown.
        ViewPagerAdapter adapter = new ViewPagerAdapter(listPager);
        view_pager.setAdapter(adapter);
        /*
         * 标题
         */
        viewTitle = new View[4];
        // Title bars are indexed like the pages. Slot 2 holds the bar that is shown for the
        // recharge page.
        viewTitle[0] = findViewById(R.id.linear_title_dial);
        viewTitle[1] = findViewById(R.id.linear_title_contact);
        viewTitle[2] = findViewById(R.id.linear_title_message);
        viewTitle[3] = findViewById(R.id.linear_title_personal);

        // 底部radiogroup
        rbBottomTab = new TipRadioButton[4];
        // Tab buttons are stored in page order so onPageSelected can check the tab for a page
        // simply by indexing with its position.
        rbBottomTab[0] = (TipRadioButton) findViewById(R.id.rb_dial);
        rbBottomTab[1] = (TipRadioButton) findViewById(R.id.rb_contact);
        rbBottomTab[2] = (TipRadioButton) findViewById(R.id.rb_message);
        rbBottomTab[3] = (TipRadioButton) findViewById(R.id.rb_personal);
        // init 拨号界面
        initDialView(dialView);
        // init充值界面
        initRechargeView(rechargeView);

        // init联系人界面
        initContactView(contactView);
        // init个人中心界面
        initPersonalView(personalView);

    }

    /**
     * Finds the recharge page's containers. The phone-bill list, the online amount strip and the
     * card frame are filled or hidden later by initPhoneRechargeData, initRechargeAmountView and
     * the recharge tasks.
     */
    private void initRechargeView(View rechargeView) {
        sv_recharge = (ScrollView) rechargeView.findViewById(R.id.sv_recharge);
        // 充值手机话费
        recharge_by_phone_ll = (LinearLayout) rechargeView
                .findViewById(R.id.recharge_by_phone);
        // 在线充值
        recharge_online_rl = (RelativeLayout) rechargeView
                .findViewById(R.id.recharge_online);
        // scrollview下的点击操作面板.
        linear_amount_container = (LinearLayout) rechargeView
                .findViewById(R.id.linear_amount_container);
        // 点卡充值
        fl_rechager_card = (FrameLayout) rechargeView
                .findViewById(R.id.fl_rechager_card);
        recharge_by_phone_contain = (LinearLayout) rechargeView
                .findViewById(R.id.recharge_by_phone_contain);

    }

    /**
     * Sizes the keypad and finds the dial-page views. Several are looked up on the activity rather
     * than on dialView because they belong to the activity layout.
     */
    private void initDialView(View dialView) {
        // 键盘布局

        linKeyboard = (LinearLayout) dialView.findViewById(R.id.keyboard_layout);
        // Keypad height is a share of the screen: half below 800 px, 45 percent otherwise. For
        // example, 720 px gives 360 px and 1280 px gives 576 px.
        if (GlobalVariable.screenHeight < 800) {
            linKeyboard.getLayoutParams().height = (int) (GlobalVariable.screenHeight * 0.5);
        } else {
            linKeyboard.getLayoutParams().height = (int) (GlobalVariable.screenHeight * 0.45);
        }
        // 通话记录类型选择按钮组
        rg_calllog_type = (RadioGroup) findViewById(R.id.rg_calllog_type);
        // 拖号界面数字
        tv_dial_telnum = (TextView) findViewById(R.id.tv_dial_telnum);
        // 拖号界面右上角按钮
        ib_dial_popset = (ImageButton) findViewById(R.id.ib_dial_popset);
        // 拨号界面下部最外层的layout
        linear_dial_bottom = (LinearLayout) findViewById(R.id.linear_dial_bottom);
        // 拨号界面的删除按钮
        ib_dial_delete = (ImageButton) findViewById(R.id.ib_dial_delete);
        // 通话记录所有
        rb_calllog_all = (RadioButton) findViewById(R.id.rb_calllog_all);
        // 拨号界面底部隐藏按钮
        btn_dial_bottom_control = (Button) findViewById(R.id.btn_dial_bottom_control);
        // 通话记录类型选择未接
        rb_calllog_missed = (RadioButton) findViewById(R.id.rb_calllog_missed);
        // 通话记录
        listview_dial_calllog = (ListView) dialView.findViewById(R.id.listview_dial_calllog);
        // 搜索联系人出来的列表
        listview_dial_filter = (ListView) dialView.findViewById(R.id.listview_dial_filter);
        // 通话界面
        linear_dial_call = (LinearLayout) findViewById(R.id.linear_dial_call);
    }

    /**
     * Prepares the contact page, including the loading animation strip, the permission prompt and
     * the alphabet list. The list gets a header row, which the click and alphabet-position logic
     * account for.
     */
    private void initContactView(View contactView) {
        // 标记联系人频道动画
        anim = (ImageView) contactView.findViewById(R.id.anim);
        // 获取动画资源
        animationDrawable = (AnimationDrawable) anim.getDrawable();
        // 标记联系人的layout
        lin_anim = (LinearLayout) contactView.findViewById(R.id.lin_anim);
        // 提醒访问联系人的页面
        rl_access_desc = (RelativeLayout) contactView.findViewById(R.id.rl_access_desc);
        // 联系人主体展示页面
        ll_contact = (LinearLayout) contactView.findViewById(R.id.ll_contact);
        // 联系人组选择
        rg_contact_type = (RadioGroup) findViewById(R.id.rg_contact_type);
        // 联系人右上角添加
        ib_contact_popset = (ImageButton) findViewById(R.id.ib_contact_popset);
        // 所有联系人
        rb_contact_all = (RadioButton) findViewById(R.id.rb_contact_all);
        // Savecall中的用户
        rb_contact_user = (RadioButton) findViewById(R.id.rb_contact_user);
        // search联系人框
        et_search_contact = (EditText) contactView.findViewById(R.id.et_search);
        // The alphabet view wraps a plain ListView. Header views and click listeners go on the
        // inner list returned by getmListView.
        alphabetListView = (AlphabetListView) contactView.findViewById(R.id.listview_contact);
        contactListView = alphabetListView.getmListView();
        // contactHeader is kept in a field because filterContacts hides it during a search by
        // collapsing its padding.
        contactHeader = mInfalter.inflate(R.layout.list_contacts_header, null);
        contactListView.addHeaderView(contactHeader);

    }

    /**
     * Builds the personal page: account labels, an exchange ad slot, a grid of shortcut rows whose
     * set depends on GlobalVariable flags, and the rotating banner.
     */
    private void initPersonalView(View personalView) {
        // 顶部的个人信息
        tv_username = (TextView) personalView.findViewById(R.id.tv_username);
        tv_balance = (TextView) personalView.findViewById(R.id.tv_balance);
        tv_integral = (TextView) personalView.findViewById(R.id.tv_integral);
        // 消息中心
        btn_msg_center = (NumberTipTextView) personalView.findViewById(R.id.btn_msg_center);
        // The ad exchange library is initialised with this activity before its view manager is
        // created. The service id string and the slot number 7 are passed through exactly as
        // written.
        AlimmContext.getAliContext().init(this);
        View view = personalView.findViewById(R.id.rlayout1);
        ExchangeDataService eds = new ExchangeDataService("63739");
        ExchangeViewManager pm = new ExchangeViewManager(this, eds);
        Object[] objs = {};
        pm.addView(7, view, objs);

        mi_topad = (MyImgScroll) personalView.findViewById(R.id.mi_topad);
        /*
         * 预设 第三块
         */
        ll_first = (LinearLayout) personalView.findViewById(R.id.ll_first);
        ll_second = (LinearLayout) personalView.findViewById(R.id.ll_second);
        ll_third = (LinearLayout) personalView.findViewById(R.id.ll_third);
        // 优惠送不停

        ll_first.addView(getBottomHorizontalView("优惠送不停", "", R.drawable.icn_pre_s, PromotionsActivity.class, true));
        // Each row is a personal_item view. The last argument decides whether its separator spans
        // the full width or is indented.
        ll_second.addView(getBottomHorizontalView("每日来签到", "", R.drawable.icn_mark2, SignInActivity.class, false));
        // In release builds this row appears only when iEnableIntegralWall is set; non-release
        // builds always show it. The game hall and app wall rows below use the same rule.
        if (GlobalVariable.iEnableIntegralWall || !GlobalVariable.RELEASE) {
            ll_second.addView(getBottomHorizontalView("天天赚话费", "", R.drawable.icn_money, EarnMoneyActivity.class, false));
        }
        ll_second.addView(getBottomHorizontalView("积分兑话费", "", R.drawable.icn_exchange, 3, true));
        if (GlobalVariable.iEnableIntegralWall || !GlobalVariable.RELEASE) {
            ll_third.addView(getBottomHorizontalView("玩转游戏厅", "", R.drawable.icn_game, GameHallActivity.class, false));
        }
        if (GlobalVariable.iEnableIntegralWall || !GlobalVariable.RELEASE) {
            ll_third.addView(getBottomHorizontalView("应用积分吧","", R.drawable.icn_app2,AppWallMainActivity.class, false));
        }

        // The lottery row is hidden in release builds while iEnableReviewing is set.
        if (!GlobalVariable.iEnableReviewing || !GlobalVariable.RELEASE) {
            ll_third.addView(getBottomHorizontalView("彩票中大奖", "", R.drawable.icn_ticket2, 2, true));
        }

        top_linear = (LinearLayout) personalView
                .findViewById(R.id.top_linear);
        rl_top_person_detail = (RelativeLayout) personalView
                .findViewById(R.id.rl_top_person_detail);
        // Keeps the account header at a fixed 720:216 aspect ratio. For example, a 1080 px wide
        // screen gives 1080 * 216 / 720 = 324 px of height.
        rl_top_person_detail.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, GlobalVariable.screenWidth * 216 / 720));
        // front adview

        dotContainer = (LinearLayout) personalView.findViewById(R.id.vb);
        // The banner starts with just the account summary slide. Ad images are appended later by
        // adHandler once loadADView has fetched them.
        adImageViews = new ArrayList<View>();
        adImageViews.add(getPersonDetail(personalView));
        // Starts the banner with a 6000 ms rotation interval, using the dot layout and
        // selected/unselected drawables for the page indicator.
        mi_topad.start(this, adImageViews, 6000, dotContainer, R.layout.person_view_dot, R.id.ad_item_v, R.drawable.personal_ad_dot_selected, R.drawable.personal_ad_dot);

    }

    /**
     * Builds one shortcut row whose click opens a web page chosen by type: 1 needs a network check
     * first, 2 and 3 open fixed WebNavigator targets, and any other value does nothing.
     */
    private View getBottomHorizontalView(String title, String desc, int icon,
                                         final int type, boolean isLastItemLine) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.personal_item, null);
        LinearLayout ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        View line = view.findViewById(R.id.line);
        tv_title.setText(title);
        tv_desc.setText(desc);
        iv_icon.setImageResource(icon);
        // Rows that are not last get a 1 px separator indented 50 dp from the left. The last row
        // keeps the layout's own separator settings.
        if (!isLastItemLine) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            layoutParams.leftMargin = Tools.convertDIP2PX(this, 50);
            line.setLayoutParams(layoutParams);
        }

        ll_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case 1:// "陪我去办公，乐享大实惠",
                        // Only this target checks connectivity first and shows a toast instead of
                        // opening the page when offline.
                        if (NetworkUtil.isNetworkAvailable()) {
                            Intent webintent = new Intent();
                            webintent.setClass(MainActivity.this,
                                    InnerWebActivity.class);
                            webintent.setData(Uri.parse(WebNavigator
                                    .getGotoUrl("WAPOffice")));
                            startActivity(webintent);
                        } else {
                            ToastUtil.show(MainActivity.this, R.string.net_not_available_reason);
                        }
                        break;
                    case 2:// 彩票中大奖
                        Intent intent = new Intent(MainActivity.this, InnerWebActivity.class);
                        intent.setData(Uri.parse(WebNavigator
                                .getGotoUrl("Lottery")));
                        startActivity(intent);
                        break;
                    case 3:// 积分兑话费
                        Intent i = new Intent(MainActivity.this, InnerWebActivity.class);
                        i.setData(Uri.parse(WebNavigator.getGotoUrl("Exchange")));
                        startActivity(i);
                        break;
                    default:
                        break;
                }
            }
        });
        return view;
    }

    /**
     * Downloads each ad bitmap on a worker thread, because bitmap downloads must stay off the main
     * thread. Building the image views is left to adHandler on the main thread.
     */
    private void loadADView() {
        LogUtil.i("广告栏的广告数量：" + SaveCallApplication.scrolldetails.size());
        if (SaveCallApplication.scrolldetails != null
                && SaveCallApplication.scrolldetails.size() > 0) {
            new Thread() {
                public void run() {
                    for (final ScrolldetailResp scrolldetailResp : SaveCallApplication.scrolldetails) {
                        // The download is checked against imgMD5. When it yields null, a bundled
                        // default image is used so every slide still has a bitmap.
                        scrolldetailResp.bitmap = BitmapDownloadUtils.GetBitmap(
                                MainActivity.this, scrolldetailResp.img,
                                scrolldetailResp.imgMD5);
                        if (scrolldetailResp.bitmap == null) {
                            scrolldetailResp.bitmap = BitmapFactory
                                    .decodeResource(getResources(),
                                            R.drawable.default_img);
                        }
                    }
                    // Signals adHandler with what 0 only after every bitmap has been assigned, so
                    // the views it builds never show a missing image.
                    adHandler.sendEmptyMessage(0);
                }
            }.start();
        }
    }

    /**
     * Runs on the main thread. For what 0 it turns each ScrolldetailResp into a clickable
     * ImageView and appends it to the banner slides.
     */
    Handler adHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    for (int i = 0; i < SaveCallApplication.scrolldetails.size(); i++) {
                        final ScrolldetailResp scrolldetailResp = SaveCallApplication.scrolldetails.get(i);
                        ImageView imageView = new ImageView(MainActivity.this);
                        imageView.setImageBitmap(scrolldetailResp.bitmap);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Ads with an empty url are shown but do nothing when tapped.
                                String imgUrl = scrolldetailResp.url;
                                if (!StringUtil.isEmpty(imgUrl)) {
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW, Uri
                                            .parse(imgUrl));
                                    // setClass turns the ACTION_VIEW intent into an explicit one,
                                    // so the url opens inside InnerWebActivity rather than an
                                    // external browser.
                                    intent.setClass(MainActivity.this,
                                            InnerWebActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                        adImageViews.add(imageView);

                    }
                    // The banner has to be told to re-read adImageViews, since the views were
                    // added to the list after mi_topad.start.
                    mi_topad.updateView();

                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Handles the two UI broadcasts registered in registerUpdateViewBroadCast. Null intents or
     * actions are ignored.
     */
    private class NotifyActivityBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("接收到广告栏更新广播：" + SaveCallApplication.scrolldetails.size());
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // 更新主界面
            if (action.equals("com.galriria.ui.main.view")) {

                // An ad refresh also triggers the notice dialog when needToShowNotice is set, or
                // always in non-release builds.
                loadADView();
                if (GlobalVariable.needToShowNotice || !GlobalVariable.RELEASE) {
                    LogUtil.i("可以了显示Dialog了！");
                    showNotice();
                }

            } else if (action.equals("com.galriria.ui.show.savedialog")) {
                // duration is the call length in seconds and defaults to 0 when the extra is
                // missing.
                long duration = intent.getLongExtra("duration", 0);

                // Whole started minutes plus one: 125 s gives 125/60 = 2, then 3 minutes, and
                // exactly 120 s also gives 3. The saving shown is mins * (0.29 - 0.03), so 3
                // minutes gives 0.87 - 0.09 = 0.78.
                int mins = (int) (duration / 60 + 1);
                double notSaveNeedPay = mins * 0.29;
                double nowNeedPay = mins * 0.03;
                showSaveDialog(notSaveNeedPay - nowNeedPay, duration);
            }

        }
    }

    /**
     * Builds a shortcut row whose click starts the given activity class. The layout and separator
     * handling are the same as the type-based overload.
     */
    private View getBottomHorizontalView(String title, String desc, int icon, final Class<? extends Activity> cls, boolean isLastItemLine) {
        View view = LayoutInflater.from(this).inflate(R.layout.personal_item, null);
        LinearLayout ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        View line = view.findViewById(R.id.line);
        tv_title.setText(title);
        tv_desc.setText(desc);
        iv_icon.setImageResource(icon);
        if (!isLastItemLine) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            layoutParams.leftMargin = Tools.convertDIP2PX(this, 50);
            line.setLayoutParams(layoutParams);
        }
        LogUtil.i("添加点击事件View");
        ll_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("被点击了");
                Intent intent = new Intent(MainActivity.this, cls);
                startActivity(intent);
            }
        });
        return view;

    }

    /**
     * Inflates the account summary slide and re-points tv_username, tv_balance and tv_integral at
     * its labels. After this call, updatePersonalView writes into the banner slide instead of the
     * labels found in initPersonalView.
     */
    private View getPersonDetail(View personalView) {
        // 一张背景图
        View person_detail = LayoutInflater.from(this).inflate(
                R.layout.person_detail, null);
        tv_username = (TextView) person_detail.findViewById(R.id.tv_username);
        tv_balance = (TextView) person_detail.findViewById(R.id.tv_balance);
        tv_integral = (TextView) person_detail.findViewById(R.id.tv_integral);
        return person_detail;
    }

    @Override
    public void initData() {
        // Starts or reuses the cached online recharge amounts before anything else, because the
        // recharge page can be shown right away.
        initOnlineRechargeData();// 初始化在线付费的数据
        configService = ConfigService.getConfigService();
        res = getResources();
        // Private preference file for system settings. Config values proper go through
        // ConfigService and GlobalVariable.SaveConfig.
        sp = this.getSharedPreferences("SystemConfig", Context.MODE_PRIVATE);

        // Contact, call-log and recent-message broadcasts are registered here; the UI-update
        // receiver was registered in onCreate.
        registerAllReceiver();

        // The call-log adapter starts on the shared all-calls list. rg_calllog_type swaps it to
        // the missed-calls list and back.
        adapterCalllog = new CallLogAdapter(this, SaveCallApplication.allCallLogData, new CalllogItemMuenListener(this));
        listview_dial_calllog.setAdapter(adapterCalllog);
        // The dial filter adapter starts with no data. filterDial fills it once the user types.
        adapterDialFilter = new DialFilterAdapter(this, null, new DialFilterItemMuenListener(this));
        listview_dial_filter.setAdapter(adapterDialFilter);
        listViewOnScrollListener = new ListViewOnScrollListener(this);
        // The alphabet index callback positionListener maps a letter to a list row in the
        // adapter's current contacts.
        adapterContacts = new ContactsAdapter(this, SaveCallApplication.groupContactListData);
        alphabetListView.setAdapter(adapterContacts, positionListener);

        // Fills the account labels from GlobalVariable so the personal page is not blank on first
        // display.
        updatePersonalView();

        remindProgramer();
    }

    /**
     * Shows the cached online recharge amounts and refreshes them from the server at most once per
     * interval. With no cache it fetches once and shows them when the task finishes.
     */
    private void initOnlineRechargeData() {
        long nowTime = System.currentTimeMillis();
        if (SaveCallApplication.mRechargeAmountList != null
                && SaveCallApplication.mRechargeAmountList.size() != 0) {
            // Milliseconds since the last refresh. In release builds a refresh is due after
            // 86400000 ms (one day); in non-release builds after 60000 ms (one minute).
            long value = nowTime - GlobalVariable.lasttimeToRefreshRechargeListTime;
            if (GlobalVariable.RELEASE) {
                // 一天刷新一次
                if (value > 86400000L) {
                    rechargeMoneyOnlineTask = new RechargeMoneyOnlineTask();
                    rechargeMoneyOnlineTask.execute();
                    GlobalVariable.lasttimeToRefreshRechargeListTime = nowTime;
                    GlobalVariable.SaveConfig();
                }
            } else {
                // 一分钟刷新一次
                if (value > 60000L) {
                    // The refresh time is recorded and saved when the task starts, not when it
                    // succeeds, so a failed refresh still waits out the interval.
                    rechargeMoneyOnlineTask = new RechargeMoneyOnlineTask();
                    rechargeMoneyOnlineTask.execute();
                    GlobalVariable.lasttimeToRefreshRechargeListTime = nowTime;
                    GlobalVariable.SaveConfig();
                }
            }

            // The cached list is rendered immediately; the refresh task re-renders it when new
            // amounts arrive.
            initRechargeAmountView();
        } else {
            if (NetworkUtil.isNetworkAvailable()) {
                // Prevents a second first-time fetch while one is in flight, for example when both
                // the tab click and onPageSelected call this method.
                if (isRefreshing) {
                    ToastUtil.showBottom(this, "正在获取充值数据，请稍后");
                } else {
                    isRefreshing = true;
                    rechargeMoneyOnlineTask = new RechargeMoneyOnlineTask();
                    rechargeMoneyOnlineTask.execute("");
                    // Unlike the refresh path, this timestamp is not written with SaveConfig, so
                    // it only lives in memory.
                    GlobalVariable.lasttimeToRefreshRechargeListTime = nowTime;
                }
            } else {
                ToastUtil.show(this,"网络连接异常...");
            }
        }
    }

    /**
     * Pay channel name used to pick the payment code from each amount's payChannels, and passed to
     * GetRechargeAmount. It is set together with user_choose_sim_type.
     */
    private String reqChannel = "mmiap";// 显示充值金额时，要显示的支付通道指定

    /**
     * Selected sim type; only 16777217 and 16777219 have payment paths in getRechargeView. The
     * initial 4 matches neither, so tapping an amount before a choice ends in the not-found toast.
     */
    private int user_choose_sim_type = 4;

    // 充值手机话费
    private void initPhoneRechargeData() {
        // Maps GlobalVariable.user_sim_type to a pay channel and loads phone-bill amounts. Any
        // other sim type replaces the list with a payment-method prompt and returns without
        // fetching.
        switch (GlobalVariable.user_sim_type) {
            case 16777217:// 中国移动
                reqChannel = "mmiap";
                user_choose_sim_type = 16777217;
                break;
            case 16777219:// 中国电信
                reqChannel = "telecomiap";
                user_choose_sim_type = 16777219;
                break;
            default:
                // 移除所有视图
                recharge_by_phone_ll.removeAllViews();
                tipsView = LayoutInflater.from(this).inflate(R.layout.popview_phone_payment, null);
                tipsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                recharge_by_phone_ll.addView(tipsView);
                return;
        }
        rechargeMoneyByPhoneTask = new RechargeMoneyByPhoneTask();
        rechargeMoneyByPhoneTask.execute();
    }

    void updatePersonalView() {
        // Balance is stored in hundredths: usable 1234 plus given 66 is 1300, shown as 13.0.
        tv_username.setText("账号：" + GlobalVariable.Mobile);
        tv_balance.setText("余额：" + (GlobalVariable.iUsableBalance + GlobalVariable.iGivenBalance) * 1.0 / 100);
        tv_integral.setText("积分：" + GlobalVariable.integral);
    }

    /**
     * Attaches all listeners. It relies on adapterCalllog, adapterDialFilter, adapterContacts and
     * listViewOnScrollListener created in initData.
     */
    @Override
    public void bindEvent() {
        // viewpager滑动监听
        view_pager.setOnPageChangeListener(new MainViewPagerChangerListener(this));
        // 点击事件
        bottomTabClickLisener = new BottomTabClickLisener(this);
        // All four tabs share one listener, which switches on the view id.
        for (RadioButton rb : rbBottomTab) {
            rb.setOnClickListener(bottomTabClickLisener);
        }
        // 拨号界面拨号TextChanged
        tv_dial_telnum.addTextChangedListener(new TelnumTextWatcher());

        // 联系人filter
        et_search_contact.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounce: each keystroke cancels the pending contact filter and schedules a new
                // one 200 ms later, so filterContacts runs once after typing pauses.
                handler.removeMessages(MSG_FILTER_CONTACT);
                handler.sendEmptyMessageDelayed(MSG_FILTER_CONTACT, 200);
            }
        });
        // 拨号界面删除按钮的长按清空
        ib_dial_delete.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Clearing the text goes through TelnumTextWatcher, which resets the dial page to
                // its empty state.
                tv_dial_telnum.setText("");
                return true;
            }
        });

        // Both dial lists share one scroll listener instance.
        listview_dial_calllog.setOnScrollListener(listViewOnScrollListener);
        listview_dial_filter.setOnScrollListener(listViewOnScrollListener);

        // dial callLog listview click;
        listview_dial_calllog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.writeLog("onItemClick-position:" + position);
                // Tapping the checked row unchecks it with -1. Checking a new row also hides the
                // keypad so the expanded row is not covered.
                if (adapterCalllog.getCurChecked() == position)
                    adapterCalllog.setCurChecked(-1);
                else {
                    adapterCalllog.setCurChecked(position);
                    hideKeypad();
                }
                adapterCalllog.notifyDataSetChanged();
            }
        });

        // 通话记录
        listview_dial_calllog.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.writeLog("onItemLongClick-position:" + position);
                // The long-press menu is built from the tapped log entry. Its positions 0 to 3
                // match the switch below.
                final CallLogDataBean callLog = (CallLogDataBean) adapterCalllog.getItem(position);

                List<String> list = new ArrayList<String>();
                list.add("本机呼出");
                list.add("删除该条记录");
                list.add("清除所有通话记录");
                final String title;
                // "New contact" is offered only for numbers with no display name, and it is always
                // last, so it sits at position 3.
                if (StringUtil.isEmpty(callLog.displayNameCallLog)) {
                    title = callLog.numberCallLog;
                    list.add("新建联系人");
                } else {
                    title = callLog.displayNameCallLog;
                }
                final MenuDialog dialog = new MenuDialog(MainActivity.this, list, title);

                dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // 点击后就隐藏
                        dialog.dismiss();
                        switch (position) {
                            case 0:// 本机呼出
                                PhoneUtil.callByPhone(MainActivity.this, callLog.numberCallLog);
                                break;
                            // Deletes every system call log entry for this number after
                            // confirmation, then drops only this entry from the adapter's current
                            // list.
                            case 1:

                                ChooseDialog deleteDialog = new ChooseDialog(
                                        MainActivity.this, "删除手机中"
                                        + callLog.numberCallLog + "号码的所有的通话记录",
                                        "");
                                deleteDialog.setRightButton("", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        CallLogUtil
                                                .deleteSysCallInfoSByNum(
                                                        SaveCallApplication.appContext,
                                                        callLog.numberCallLog);
                                        adapterCalllog.getListData().remove(callLog);
                                        adapterCalllog.notifyDataSetChanged();
                                    }
                                });
                                deleteDialog.show();
                                break;
                            case 2:
                                ChooseDialog clearDialog = new ChooseDialog(
                                        MainActivity.this, "删除手机中所有的通话记录",
                                        "");
                                clearDialog.setRightButton("",
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // Clears the system call log and both shared lists.
                                                // The missed list may not be loaded yet, hence the
                                                // null check.
                                                CallLogUtil.clearAll(SaveCallApplication.appContext);
                                                SaveCallApplication.allCallLogData.clear();
                                                if (SaveCallApplication.missedCallLogData != null)
                                                    SaveCallApplication.missedCallLogData.clear();
                                                adapterCalllog.notifyDataSetChanged();
                                            }
                                        });
                                clearDialog.show();
                                break;
                            case 3:
                                ZLTContactUtil.addContact(MainActivity.this, callLog.numberCallLog);
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                return true;
            }
        });

        // 搜索呼出
        listview_dial_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same toggle rule as the call-log list: tapping the checked row unchecks it, and
                // checking a new row hides the keypad.
                if (adapterDialFilter.getCurChecked() == position) {
                    adapterDialFilter.setCurChecked(-1);
                } else {
                    adapterDialFilter.setCurChecked(position);
                    hideKeypad();
                }
                adapterDialFilter.notifyDataSetChanged();
            }
        });

        // 标记联系人页面点击列表项打开联系人详情。如果点击的是头部，打开在线客服页面
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    // Position 0 is the header row only when the list has exactly one header; then
                    // it opens online service. Otherwise position 0 is treated as a contact.
                    if (contactListView.getHeaderViewsCount() == 1) {
                        Intent intent = new Intent(MainActivity.this, OnlineServiceActivity.class);
                        startActivity(intent);
                    } else {
                        ZLTContact contact = (ZLTContact) parent.getAdapter().getItem(position);
                        Intent intent = new Intent(MainActivity.this,
                                ContactDetailActivity.class);
                        intent.putExtra("contactsId", contact.contactsId);
                        intent.putExtra("displayName", contact.displayName);
                        intent.putExtra("telnum", contact.phoneNumber);
                        startActivity(intent);
                    }
                } else {
                    // Positions come from the list including headers, so the item is read through
                    // parent.getAdapter(), which accounts for header rows.
                    ZLTContact contact = (ZLTContact) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(MainActivity.this,
                            ContactDetailActivity.class);
                    intent.putExtra("contactsId", contact.contactsId);
                    intent.putExtra("displayName", contact.displayName);
                    intent.putExtra("telnum", contact.phoneNumber);
                    startActivity(intent);
                }
            }
        });

        // 通话记录类型的checkChange事件
        rg_calllog_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LogUtil.i("checkeID:" + checkedId);
                // Both branches reset the checked row, because positions from one list mean
                // nothing in the other.
                if (checkedId == R.id.rb_calllog_all) {
                    adapterCalllog.setCurChecked(-1);
                    adapterCalllog.setListData(SaveCallApplication.allCallLogData);
                } else {
                    // The missed-call list is loaded lazily on first use and cached in
                    // SaveCallApplication. If loading throws, the adapter receives null.
                    if (SaveCallApplication.missedCallLogData == null) {
                        try {
                            SaveCallApplication.missedCallLogData = CallLogUtil.getAllGroupCallLog("3");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    adapterCalllog.setCurChecked(-1);
                    adapterCalllog.setListData(SaveCallApplication.missedCallLogData);
                }
                adapterCalllog.notifyDataSetChanged();
            }
        });


        // 标记联系人的checkChange事件
        rg_contact_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // With search text present, clearing it lets the search TextWatcher re-run
                // filterContacts, which picks the list from rb_contact_all's new state. The direct
                // list switch below is skipped in that case.
                if (StringUtil.isNotEmpty(et_search_contact.getText().toString())) {
                    et_search_contact.setText("");
                } else {
                    if (checkedId == R.id.rb_contact_all) {
                        lin_anim.setVisibility(View.GONE);
                        ll_contact.setVisibility(View.VISIBLE);
                        rl_access_desc.setVisibility(View.GONE);
                        adapterContacts.setContacts(SaveCallApplication.groupContactListData);

                    } else {
                        // 还没有标记联系人时，上传联系人并显示加载动画
                        if ((SaveCallApplication.saveCallUser == null || SaveCallApplication.saveCallUser
                                .isEmpty()) && GlobalVariable.isAccessToUploadContact) {
                            // 正在加载，讯友用户
                            if (SaveCallApplication.groupContactListData != null && !SaveCallApplication.groupContactListData.isEmpty()) {
                                // Reached when there are no app users yet, upload is allowed and
                                // contacts exist. The upload service is started, the animation
                                // strip is shown and the method returns before
                                // notifyDataSetChanged.
                                animationDrawable.start();
                                lin_anim.setVisibility(View.VISIBLE);
                                GlobalVariable.isAccessToUploadContact = true;
                                ll_contact.setVisibility(View.VISIBLE);
                                rl_access_desc.setVisibility(View.GONE);
                                Intent intent = new Intent(MainActivity.this, SaveCallService.class);
                                intent.setAction("com.galriria.ui.upload_contacts");
                                startService(intent);
                                return;
                            }
                        }
                        // An earlier grant through btn_access keeps the loading strip visible on
                        // this tab until the upload finishes elsewhere.
                        if (isRefreshContacts) {
                            lin_anim.setVisibility(View.VISIBLE);
                        }
                        // Without upload permission the list is hidden and the permission prompt
                        // with btn_access is shown instead.
                        if (GlobalVariable.isAccessToUploadContact) {
                            ll_contact.setVisibility(View.VISIBLE);
                            rl_access_desc.setVisibility(View.GONE);
                            adapterContacts.setContacts(SaveCallApplication.saveCallUser);
                        } else {
                            ll_contact.setVisibility(View.GONE);
                            rl_access_desc.setVisibility(View.VISIBLE);
                        }
                    }
                }

                adapterContacts.notifyDataSetChanged();
            }
        });

    }

    /**
     * 主界面按钮的点击事件监听器，由xml文件传入id
     */
    public void doClick(View view) {
        // Two intent slots: intent is started plainly, intent_recharge_online with
        // startActivityForResult and request code 1. Cases that need neither start their
        // activities themselves.
        Intent intent = null;
        Intent intent_recharge_online = null;
        switch (view.getId()) {

            // 拨号界面右上角按钮
            case R.id.ib_dial_popset:
                showDialSetPullDownMenu();
                break;
            // 联系人右上角按钮pulldown
            case R.id.ib_contact_popset:
                showContactPullDownWnd();
                break;
            // 拨号界面点击底部最外层的linerlayout
            case R.id.linear_dial_bottom:
                LogUtil.writeLog("点击了底部最外层");
                break;
            // 拨号界面的底部的收起按钮
            case R.id.btn_dial_bottom_control:
                hideKeypad();
                break;

            // 拨号界面电话呼出
            case R.id.linear_dial_call:
                // Looks up a contact name for the typed number so the call record can be saved
                // with it.
                String phone = tv_dial_telnum.getText().toString();
                String contactName = ZLTContactUtil.getContactNameByPhoneNumber(phone);
                PhoneUtil.saveCall(this, phone, contactName);
                break;
            // 拨号界面的删除按钮
            case R.id.ib_dial_delete:
                // Removes the last character; an empty number is left as is. Long-pressing the
                // same button clears everything.
                String number = tv_dial_telnum.getText().toString();
                if (number.length() > 0) {
                    number = number.substring(0, number.length() - 1);
                    tv_dial_telnum.setText(number);
                }
                break;
            //以下为在线充值，点卡充值的点击事件.
            case R.id.iv_phone_payment:// 手机
                intent_recharge_online = new Intent(this, MicroPaymentActivity.class);
                break;
            // 手机充值
            case R.id.btn_recharge_mobile:
                intent_recharge_online = new Intent(this, RechargeCardInputActivity.class);
                // rechargetype tells RechargeCardInputActivity which card form to show: 2, 3, 4 or
                // 1 for the four buttons.
                intent_recharge_online.putExtra("rechargetype", 2);
                break;
            case R.id.btn_recharge_unicom:
                intent_recharge_online = new Intent(this, RechargeCardInputActivity.class);
                intent_recharge_online.putExtra("rechargetype", 3);
                break;
            case R.id.btn_recharge_telecom:
                intent_recharge_online = new Intent(this, RechargeCardInputActivity.class);
                intent_recharge_online.putExtra("rechargetype", 4);
                break;
            case R.id.btn_recharge_savecall:
                intent_recharge_online = new Intent(this, RechargeCardInputActivity.class);
                intent_recharge_online.putExtra("rechargetype", 1);
                break;
            // 中国移动
            case R.id.rl_cmcc:
                // Choosing a sim type here updates the channel and reloads the phone-bill amounts
                // for it.
                reqChannel = "mmiap";
                user_choose_sim_type = 16777217;
                rechargeMoneyByPhoneTask = new RechargeMoneyByPhoneTask();
                rechargeMoneyByPhoneTask.execute();
                break;
            // 中国电信
            case R.id.rl_cnnet:
                reqChannel = "telecomiap";
                user_choose_sim_type = 16777219;
                rechargeMoneyByPhoneTask = new RechargeMoneyByPhoneTask();
                rechargeMoneyByPhoneTask.execute();
                break;

            // 访问联系人授权提示页面
            case R.id.btn_access:
                // Grants contact upload: the flag is persisted with SaveConfig after the upload
                // service has been started, and the list is shown in place of the permission
                // prompt.
                isRefreshContacts = true;
                animationDrawable.start();
                lin_anim.setVisibility(View.VISIBLE);
                // /需要把savecallUser中的数据更新Ui
                GlobalVariable.isAccessToUploadContact = true;
                ll_contact.setVisibility(View.VISIBLE);
                rl_access_desc.setVisibility(View.GONE);
                Intent intent2 = new Intent(this, SaveCallService.class);
                intent2.setAction("com.galriria.ui.upload_contacts");
                startService(intent2);
                GlobalVariable.SaveConfig();
                break;
            // 跳转取订阅号
            case R.id.rl_subscribe_entrance:
                Intent intent1 = new Intent(this, SubscribeActivity.class);
                startActivity(intent1);
                break;
            // 消息中心
            case R.id.btn_msg_center:
                intent = new Intent(this, MsgActivity.class);
                break;
            // 查询余额
            case R.id.btn_query_balance:
                intent = new Intent(this, QueryBalanceActivity.class);
                break;
            // 购买套餐
            case R.id.btn_buy_combo:
                intent = new Intent(this, ComboActivity.class);
                break;
            // 更多
            case R.id.ib_personal_more:
                intent = new Intent(this, MoreActivity.class);
                break;

            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
        if (intent_recharge_online != null) {
            // Request code 1 is passed, but onActivityResult only logs the result code.
            startActivityForResult(intent_recharge_online, 1);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.writeLog("resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 拨号界面键盘控件的监听器，完全有xml文件传入id
     */
    public void keyboardClick(View view) {
        // Called from the layout for each keypad key and maps the key's id to one character.
        // Unknown ids are ignored.
        switch (view.getId()) {
            case R.id.keyboard_1:
                addNumber("1");
                break;
            case R.id.keyboard_2:
                addNumber("2");
                break;
            case R.id.keyboard_3:
                addNumber("3");
                break;
            case R.id.keyboard_4:
                addNumber("4");
                break;
            case R.id.keyboard_5:
                addNumber("5");
                break;
            case R.id.keyboard_6:
                addNumber("6");
                break;
            case R.id.keyboard_7:
                addNumber("7");
                break;
            case R.id.keyboard_8:
                addNumber("8");
                break;
            case R.id.keyboard_9:
                addNumber("9");
                break;
            case R.id.keyboard_xing:
                addNumber("*");
                break;
            case R.id.keyboard_0:
                addNumber("0");
                break;
            case R.id.keyboard_jing:
                addNumber("#");
                break;
        }
    }

    /**
     * 拨号键布局添加数字的方法
     */
    private void addNumber(String number) {
        // Appending fires TelnumTextWatcher, which schedules the dial filter.
        tv_dial_telnum.append(number);
        // Non-release builds only: when the whole typed text equals a fixed key sequence, a dialog
        // offers switching the server environment.
        if (!GlobalVariable.RELEASE) {
            // 非发布版本输入暗码时弹出环境切换对话框
            if (tv_dial_telnum.getText().toString().equals("31160580#")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                AlertDialog dialog = builder.create();
                // The three buttons call switchToDo with 199, 1 or 0, matching their labels.
                dialog.setButton2("切换到199", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switchToDo(199);
                    }
                });
                dialog.setButton("切换到测试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switchToDo(1);
                    }
                });
                dialog.setButton3("切换到生产", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switchToDo(0);
                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * Switches the environment and restarts the app from Launcher. All user data, config and the
     * heartbeat service are cleared first so nothing from the old environment survives.
     */
    private void switchToDo(int type) {
        GlobalVariable.ENVIRONMENT_TYPE_PLEASE_DO_NOT_CHANGE_THIS_VELUE = type;
        // Nulling this handler makes MobileAnalyser drop its reference to the old session's
        // handler.
        MobileAnalyser.handler = null;
        GlobalVariable.cleanUserData();
        stopService(new Intent(this, Heartbeat.class));
        ConfigService config = ConfigService.getConfigService();
        // The config is wiped, then iFirstRun is written back as false and activateInstallFlag as
        // false, so the restart skips the first-run flow but repeats install activation.
        config.clear();
        config.setBoolean("iFirstRun", false);
        config.setBoolean("activateInstallFlag", false);
        GlobalVariable.activateInstallFlag = false;
        GlobalVariable.iGetMobilefinished = false;
        // Both activity lists are finished before Launcher starts, so the new session begins with
        // a single task stack.
        for (Activity act : SaveCallApplication.unloginActivities) {
            act.finish();
        }
        for (Activity act : SaveCallApplication.activitys) {
            act.finish();
        }
        startActivity(new Intent(this, Launcher.class));
    }

    /**
     * 点击切换不同的页面时候切换标题
     *
     * @param curPosition
     */
    void showTitle(int curPosition) {
        // Shows the title bar for curPosition and hides the rest. A position outside 0 to 3 hides
        // all of them.
        int count = viewTitle.length;
        for (int i = 0; i < count; i++) {
            if (curPosition == i)
                viewTitle[i].setVisibility(View.VISIBLE);
            else
                viewTitle[i].setVisibility(View.GONE);
        }
    }

    /**
     * 停止优惠送不停的轮询定时器
     */
    void stopPromotionsTimer() {
        // Cancels the timer and nulls it, so the method can be called repeatedly from page
        // changes, onPause and onDestroy.
        if (promotionsTimer != null) {
            promotionsTimer.cancel();
            promotionsTimer = null;
        }
    }

    /**
     * 初始化拨号界面菜单
     */
    private void initDialSetPullDownMenu() {
        // Creates the caller-display popup once. The shared dismiss and click listeners are
        // created here if no other popup has created them yet.
        if (view_shield == null)
            view_shield = findViewById(R.id.view_shield);
        if (popWndDismissListener == null)
            popWndDismissListener = new PopWndDismissListener();
        if (popItemClickListener == null)
            popItemClickListener = new PopItemClickListener();
        View popwndView = mInfalter.inflate(R.layout.pop_display_number, null);
        tv_dial_pop_showcaller = (TextView) popwndView.findViewById(R.id.tv_dial_pop_showcaller);
        tv_dial_pop_hidecaller = (TextView) popwndView.findViewById(R.id.tv_dial_pop_hidecaller);
        tv_dial_pop_showcaller.setOnClickListener(popItemClickListener);
        tv_dial_pop_hidecaller.setOnClickListener(popItemClickListener);
        // The last argument makes the popup focusable, so it takes touches and key events while
        // shown.
        dialPopWnd = new PopupWindow(popwndView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        dialPopWnd.setOutsideTouchable(true);
        // A non-null background is what lets a PopupWindow close on outside touches and the back
        // key on older platform versions. The same is done for the other two popups.
        dialPopWnd.setBackgroundDrawable(new BitmapDrawable());
        dialPopWnd.setOnDismissListener(popWndDismissListener);
    }

    /**
     * 显示拨号界面下拉菜单
     */
    private void showDialSetPullDownMenu() {
        if (dialPopWnd == null)
            initDialSetPullDownMenu();
        // Marks the current caller-display setting as selected before the popup is shown, so it
        // reflects GlobalVariable even after a change from another screen.
        if (GlobalVariable.iShowCaller) {
            tv_dial_pop_showcaller.setSelected(true);
            tv_dial_pop_hidecaller.setSelected(false);
        } else {
            tv_dial_pop_hidecaller.setSelected(true);
            tv_dial_pop_showcaller.setSelected(false);
        }
        dialPopWnd.showAsDropDown(ib_dial_popset);
    }

    /**
     * 初始化联系人pulldownwnd.
     */
    private void initContactPullDownWnd() {
        // Builds the contact popup with add and invite items. Its height is fixed at 70 dp,
        // converted to pixels for the current screen.
        if (view_shield == null)
            view_shield = findViewById(R.id.view_shield);
        if (popWndDismissListener == null)
            popWndDismissListener = new PopWndDismissListener();
        if (popItemClickListener == null)
            popItemClickListener = new PopItemClickListener();

        View popwndView = mInfalter.inflate(R.layout.contacts_pulldown_wnd, null);
        TextView tv_contact_pop_add_contact = (TextView) popwndView.findViewById(R.id.tv_contact_pop_add_contact);
        TextView tv_contact_pop_invite_contact = (TextView) popwndView.findViewById(R.id.tv_contact_pop_invite_contact);
        tv_contact_pop_invite_contact.setOnClickListener(popItemClickListener);
        tv_contact_pop_add_contact.setOnClickListener(popItemClickListener);
        contactsPopWnd = new PopupWindow(popwndView, LinearLayout.LayoutParams.MATCH_PARENT,
                Tools.convertDIP2PX(this, 70), true);
        contactsPopWnd.setOutsideTouchable(true);
        contactsPopWnd.setBackgroundDrawable(new BitmapDrawable());
        contactsPopWnd.setOnDismissListener(popWndDismissListener);
    }

    /**
     * 显示标记联系人界面右上角下拉菜单。其中包含一个添加联系人,和邀请联系人入住
     */
    private void showContactPullDownWnd() {

        if (contactsPopWnd == null)
            initContactPullDownWnd();
        // The shield is made visible before the popup opens; PopWndDismissListener hides it again.
        view_shield.setVisibility(View.VISIBLE);
        contactsPopWnd.showAsDropDown(ib_contact_popset);
    }

    /**
     * Builds the message popup with SMS and chat items, in the same way as the contact popup.
     */
    private void initMessagePullDownWnd() {
        if (view_shield == null)
            view_shield = findViewById(R.id.view_shield);
        if (popWndDismissListener == null)
            popWndDismissListener = new PopWndDismissListener();
        if (popItemClickListener == null)
            popItemClickListener = new PopItemClickListener();
        View popwndView = mInfalter.inflate(R.layout.main_pop_view, null);
        TextView tv_message_pop_sendsms = (TextView) popwndView.findViewById(R.id.tv_message_pop_sendsms);
        TextView tv_message_pop_sendmessage = (TextView) popwndView.findViewById(R.id.tv_message_pop_sendmessage);
        tv_message_pop_sendsms.setOnClickListener(popItemClickListener);
        tv_message_pop_sendmessage.setOnClickListener(popItemClickListener);
        messagePopWnd = new PopupWindow(popwndView, LinearLayout.LayoutParams.MATCH_PARENT,
                Tools.convertDIP2PX(this, 70), true);
        messagePopWnd.setOutsideTouchable(true);
        messagePopWnd.setBackgroundDrawable(new BitmapDrawable());
        messagePopWnd.setOnDismissListener(popWndDismissListener);
    }

    private void showMessagePullDownWnd() {
        // ib_message_popadd is never looked up in the shown code, so showing this popup depends on
        // that field having been set elsewhere.
        if (messagePopWnd == null)
            initMessagePullDownWnd();
        view_shield.setVisibility(View.VISIBLE);
        messagePopWnd.showAsDropDown(ib_message_popadd);

    }

    /**
     * 过滤拨号键盘
     *
     * @param key
     */
    private void filterDial(String key) {
        // Does nothing while no contacts are loaded, which leaves the filter list as it was.
        if (SaveCallApplication.groupContactListData == null
                || SaveCallApplication.groupContactListData.size() == 0) {
            return;
        }
        // An empty key resets the adapter to the full grouped list with an empty filter. The
        // filter list itself is hidden by TelnumTextWatcher, not here.
        if (StringUtil.isEmpty(key)) {
            adapterDialFilter.setListDataAndFilter(SaveCallApplication.groupContactListData, "");
        } else {
            try {
                // Matches the key against the flat contact list by keypad letters. On an exception
                // the adapter keeps its previous data but the list is still shown.
                List<ZLTContact> filterList = T9Filter.filterContact(SaveCallApplication.contactListData, key);
                adapterDialFilter.setListDataAndFilter(filterList, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listview_dial_filter.setVisibility(View.VISIBLE);
        }
        adapterDialFilter.notifyDataSetChanged();
    }

    /**
     * 过滤联系人列表listview
     *
     * @param key
     */
    private void filterContacts(String key) {

        // The header's height and paddings are measured lazily on the first filter. If the header
        // has not been laid out yet its height is 0, and measurement is repeated on the next call.
        if (headerHeight <= 0) {
            headerHeight = contactHeader.getHeight();
            headerTopPadding = contactHeader.getPaddingTop();
            headerBottomPadding = contactHeader.getPaddingBottom();
        }
        // An empty key restores the header and the unfiltered list of the selected tab.
        if (StringUtil.isEmpty(key)) {
            contactHeader.setVisibility(View.VISIBLE);
            contactHeader.setPadding(0, headerTopPadding, 0, headerBottomPadding);
            if (rb_contact_all.isChecked()) {
                adapterContacts.setContacts(SaveCallApplication.groupContactListData);
            } else {
                adapterContacts.setContacts(SaveCallApplication.saveCallUser);
            }
        } else {
            // 过滤时隐藏头部
            contactHeader.setVisibility(View.GONE);
            // A negative top padding equal to the header height collapses the header row, since a
            // ListView header cannot simply be removed here.
            contactHeader.setPadding(0, -headerHeight, 0, 0);
            if (rb_contact_all.isChecked()) {
                if (SaveCallApplication.contactListData != null
                        && SaveCallApplication.contactListData.size() > 0) {
                    ArrayList<ZLTContact> filterList = new ArrayList<ZLTContact>();
                    for (ZLTContact contact : SaveCallApplication.contactListData) {
                        // The key is upper-cased once per contact before matching, so matching
                        // does not depend on what the user typed in lower case.
                        if (contact.doFilter(key.toUpperCase())) {
                            filterList.add(contact);
                        }
                    }
                    adapterContacts.setContacts(filterList);
                } else {
                    adapterContacts.setContacts(null);
                }
            } else {
                if (SaveCallApplication.saveCallUser != null
                        && SaveCallApplication.saveCallUser.size() > 0) {
                    ArrayList<ZLTContact> filterList = new ArrayList<ZLTContact>();
                    for (ZLTContact contact : SaveCallApplication.saveCallUser) {
                        if (contact.doFilter(key.toUpperCase())) {
                            filterList.add(contact);
                        }
                    }
                    adapterContacts.setContacts(filterList);
                } else {
                    adapterContacts.setContacts(null);
                }

            }
        }
        adapterContacts.notifyDataSetChanged();

    }

    /**
     * Filters the recent-message list; an empty key restores it. With no list loaded yet, nothing
     * happens.
     */
    private void filterMessage(String key) {
        if (msgRecentList != null) {
            if (!StringUtil.isEmpty(key)) {
                ArrayList<MsgRecent> tmpList = new ArrayList<MsgRecent>();
                for (MsgRecent msgInfo : msgRecentList) {
                    if (msgInfo.doFilter(key)) {
                        tmpList.add(msgInfo);
                    }
                }
                adapterMsgRecent.setMsgInfoList(tmpList);
                adapterMsgRecent.notifyDataSetChanged();
            } else {
                adapterMsgRecent.setMsgInfoList(msgRecentList);
                adapterMsgRecent.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shared click handler for items in all three popups. Each case dismisses its own popup before
     * acting.
     */
    private class PopItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_contact_pop_add_contact:
                    // 添加联系人。
                    contactsPopWnd.dismiss();
                    // Passing null opens the add-contact flow without a prefilled number.
                    ZLTContactUtil.addContact(MainActivity.this, null);
                    break;
                case R.id.tv_contact_pop_invite_contact:
                    contactsPopWnd.dismiss();
                    Intent inviteIntent = new Intent(MainActivity.this, InviteActivity.class);
                    startActivity(inviteIntent);
                    break;
                case R.id.tv_message_pop_sendsms:
                    messagePopWnd.dismiss();
                    Intent smsIntent = new Intent(MainActivity.this, PartnerSelectActivity.class);
                    smsIntent.putExtra("curSendType", 1);
                    startActivity(smsIntent);
                    break;
                case R.id.tv_message_pop_sendmessage:
                    messagePopWnd.dismiss();
                    // 查询联系人看是否要显示邀请联系人入住界面还是显示联系人列表
                    boolean canChat = false;
                    // Chat is offered only when at least one app user has chat greater than 0;
                    // otherwise a toast explains and the invite screen opens.
                    if (SaveCallApplication.saveCallUser != null) {
                        for (ZLTContact contact : SaveCallApplication.saveCallUser) {
                            if (contact.chat > 0) {
                                canChat = true;
                                break;
                            }
                        }
                    }
                    if (canChat) {
                        Intent messageIntent = new Intent(MainActivity.this, PartnerSelectActivity.class);
                        messageIntent.putExtra("curSendType", 2);
                        startActivity(messageIntent);
                    } else {
                        ToastUtil.show(MainActivity.this, R.string.toast_nochatuser);

                        Intent intent = new Intent(MainActivity.this, InviteActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_dial_pop_showcaller:
                    // isShowCaller is set before the task starts because the task reads it on its
                    // background thread.
                    isShowCaller = true;
                    dialPopWnd.dismiss();
                    if (NetworkUtil.isNetworkAvailable()) {
                        // A new task per request, since an AsyncTask runs only once. Without a
                        // network only an error toast is shown.
                        showCallerSetTask = new ShowCallerSetTask();// 设置是否显示号码.
                        showCallerSetTask.execute("");
                    } else {
                        ToastUtil.show(MainActivity.this, R.string.error_network);
                    }
                    break;
                case R.id.tv_dial_pop_hidecaller:
                    dialPopWnd.dismiss();
                    isShowCaller = false;

                    if (NetworkUtil.isNetworkAvailable()) {
                        showCallerSetTask = new ShowCallerSetTask();// 设置是否显示号码.
                        showCallerSetTask.execute("");
                    } else {
                        ToastUtil.show(MainActivity.this, R.string.error_network);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private class PopWndDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            view_shield.setVisibility(View.GONE);
        }
    }

    // 显示拨号键盘
    public void showKeypad(boolean animal) {
        // Shows the keypad unless it is already visible or an animation is running. With animal
        // true, the toggles stay disabled until the in animation ends.
        synchronized (keyBoardSyn) {
            LogUtil.writeLog("showKeypad: animial:" + animal + ",isKeypadHide:" + isKeypadHide + ",lockAnimal:" + lockAnimal);
            if (isKeypadHide && !lockAnimal) {
                // The call bar returns only when a number has been typed, and then pager swiping
                // is locked.
                if (tv_dial_telnum.getText().length() > 0) {
                    linear_dial_bottom.setVisibility(View.VISIBLE);
                    view_pager.setCanScroll(false);
                }
                isKeypadHide = false;
                // The dial tab icon switches to its keypad-shown state.
                rbBottomTab[0].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_dial_top_show_selector, 0, 0);
                linKeyboard.setVisibility(View.VISIBLE);
                if (animal) {
                    // The in animation and its listener are created once and reused for later
                    // calls.
                    if (keyboardShowAnim == null) {
                        keyboardShowAnim = AnimationUtils.loadAnimation(this, R.anim.keyboard_in);
                        keyboardShowAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Animation callbacks run on the main thread; taking the same lock
                                // keeps the flag updates consistent with showKeypad and
                                // hideKeypad.
                                synchronized (keyBoardSyn) {
                                    lockAnimal = false;
                                    rbBottomTab[0].setEnabled(true);
                                    LogUtil.writeLog("rbBottomTab[0].setEnabled(true)aa;");
                                    btn_dial_bottom_control.setEnabled(true);
                                }
                            }
                        });
                    }
                    // Lock and disable before starting the animation, so a tap during the
                    // animation cannot start the opposite one.
                    lockAnimal = true;
                    rbBottomTab[0].setEnabled(false);
                    LogUtil.writeLog("rbBottomTab[0].setEnabled(false)cc;");
                    btn_dial_bottom_control.setEnabled(false);
                    linKeyboard.startAnimation(keyboardShowAnim);
                }
            }
        }
    }

    /**
     * Hides the keypad with an out animation. The keypad view is set to GONE only when the
     * animation ends, so the animation stays visible.
     */
    public synchronized void hideKeypad() {
        synchronized (keyBoardSyn) {
            LogUtil.writeLog("hideKeypad");
            LogUtil.writeLog("isKeypadHide:" + isKeypadHide + ",lockAnimal:" + lockAnimal);
            // Ignored when the keypad is already hidden or an animation is running.
            if (!isKeypadHide && !lockAnimal) {
                isKeypadHide = true;
                lockAnimal = true;
                rbBottomTab[0].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_dial_top_hide_selector, 0, 0);
                // With the keypad going away, the call bar is hidden and pager swiping is allowed
                // again.
                linear_dial_bottom.setVisibility(View.GONE);
                view_pager.setCanScroll(true);
                if (keyboardHideAnim == null) {
                    keyboardHideAnim = AnimationUtils.loadAnimation(this, R.anim.keyboard_out);
                    keyboardHideAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            synchronized (keyBoardSyn) {
                                // Visibility goes to GONE only here, after the animation, and the
                                // lock and the disabled toggles are released at the same point.
                                linKeyboard.setVisibility(View.GONE);
                                lockAnimal = false;
                                rbBottomTab[0].setEnabled(true);
                                LogUtil.writeLog("rbBottomTab[0].setEnabled(true)bb;");
                                btn_dial_bottom_control.setEnabled(true);
                                LogUtil.writeLog("隐藏键盘解锁");
                            }
                        }
                    });
                }
                rbBottomTab[0].setEnabled(false);
                LogUtil.writeLog("rbBottomTab[0].setEnabled(false)dd;");
                btn_dial_bottom_control.setEnabled(false);
                linKeyboard.startAnimation(keyboardHideAnim);
            }
        }

    }

    /**
     * Closes the notice dialog from its close button. Any other view id is ignored.
     */
    View.OnClickListener noticeDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ib_close:
                    noticeDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Main-thread handler for delayed filtering and tab re-enabling. The dial and contact filters
     * read the current text when the message runs, not when it was posted.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FILTER_DIAL:// 过滤拨号
                    filterDial(tv_dial_telnum.getText().toString());
                    break;
                case MSG_FILTER_CONTACT:
                    filterContacts(et_search_contact.getText().toString());
                case MSG_FLIP_PROMOTIONS:
                    LogUtil.writeLog("va_promotions.showNext()");
                    break;
                case MSG_ENABLEMOREBUTTON:
                    // Re-enables the personal tab after TelnumTextWatcher disabled it when the
                    // dial number was cleared.
                    rbBottomTab[3].setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Maps an index letter to the first contact whose firstSpell starts with it, ignoring case, or
     * -1. The returned position is shifted by the header count so it lines up with list rows.
     */
    public AlphabetListView.AlphabetPositionListener positionListener = new AlphabetListView.AlphabetPositionListener() {

        @Override
        public int getPosition(String alphabet) {
            if (adapterContacts == null
                    || adapterContacts.getContacts() == null) {
                return -1;
            }
            List<ZLTContact> list = adapterContacts.getContacts();

            int n = list.size();

            for (int i = 0; i < n; i++) {
                try {
                    // A contact with a null or empty firstSpell throws here. The exception is
                    // caught and that contact is skipped.
                    Character firstLetter = list.get(i).firstSpell.charAt(0);

                    if (firstLetter.toString().equalsIgnoreCase(alphabet)) {
                        // With one header, the first contact whose spell starts with the letter at
                        // index 4 maps to list row 5.
                        return i + contactListView.getHeaderViewsCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return -1;
        }
    };

    /**
     * Lock object shared by showKeypad, hideKeypad and their animation callbacks.
     */
    Object keyBoardSyn = new Object();
    /**
     * -1 means the contact header has not been measured yet; filterContacts fills it on first use.
     */
    int headerHeight = -1;
    int headerTopPadding = 0;
    int headerBottomPadding = 0;
    /**
     * Header row of the contact list, hidden and restored by filterContacts.
     */
    View contactHeader = null;

    /**
     * Handles bottom-tab taps. Switching pages uses setCurrentItem without smooth scrolling, and
     * onPageSelected does the page-specific work.
     */
    class BottomTabClickLisener implements View.OnClickListener {
        private MainActivity mainActivity;

        public ArrayList<CallLogBean> callLogs;

        public BottomTabClickLisener(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rb_dial:
                    // Tapping the dial tab while already on the dial page toggles the keypad
                    // instead of switching pages.
                    if (mainActivity.view_pager.getCurrentItem() == INDEX_DIAL) {
                        if (mainActivity.isKeypadHide) {
                            mainActivity.showKeypad(true);
                        } else {
                            mainActivity.hideKeypad();
                        }
                    } else {
                        mainActivity.view_pager.setCurrentItem(INDEX_DIAL, false); // 控制滚动
                    }
                    break;
                case R.id.rb_contact:
                    mainActivity.view_pager.setCurrentItem(INDEX_CONTACT, false);
                    break;
                case R.id.rb_message:
                    mainActivity.view_pager.setCurrentItem(INDEX_MESSAGE, false);
                    // Also runs the recharge refresh. onPageSelected calls it too when the page
                    // actually changes, and the time check plus isRefreshing keep the two calls
                    // from fetching twice.
                    initOnlineRechargeData();
                    break;
                case R.id.rb_personal:
                    mainActivity.view_pager.setCurrentItem(INDEX_PERSONAL, false);
                    break;
                default:
                    break;
            }
        }

    }

    // 在线充值界面
    private void initRechargeAmountView() {
        // Renders the cached online amounts into linear_amount_container. The card frame is hidden
        // when enableRechargeCard is 0.
        if (SaveCallApplication.enableRechargeCard == 0) {
            fl_rechager_card.setVisibility(View.GONE);
        }
        sv_recharge.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 on each item makes them share the container's space equally along its
        // orientation.
        params.weight = 1;
        int size = SaveCallApplication.mRechargeAmountList.size();
        // Old item views are removed first, so repeated refreshes do not stack duplicates.
        linear_amount_container.removeAllViews();
        for (int i = 0; i < size; i++) {
            final RechargeAmount item = SaveCallApplication.mRechargeAmountList
                    .get(i);
            // The two flags tell the item whether it is first or last, for example true/false,
            // false/false and false/true for a list of three.
            RechargeAmountItemView view = new RechargeAmountItemView(this, item,
                    i == 0, i == (size - 1));
            view.setLayoutParams(params);
            linear_amount_container.addView(view);
        }
        linear_amount_container.invalidate();
    }

    /**
     * Builds one phone-bill amount row from moblieRechargeAmounts at index i. A tap starts the
     * payment flow for the selected sim type.
     */
    private View getRechargeView(final int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.recharge_list_item, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(SaveCallApplication.moblieRechargeAmounts.get(i).title);
        TextView desc = (TextView) view.findViewById(R.id.desc);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        SaveCallApplication.getImageLoader().displayImage(SaveCallApplication.moblieRechargeAmounts.get(i).icon, icon);
        desc.setText(SaveCallApplication.moblieRechargeAmounts.get(i).description);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment-method prompt, when shown, is removed on the first tap.
                if (tipsView != null
                        && recharge_by_phone_ll.getChildCount() != 0) {
                    recharge_by_phone_ll.removeView(tipsView);
                }
                final RechargeAmount amount = SaveCallApplication.moblieRechargeAmounts.get(i);
                // Looks up the payment code for reqChannel in this amount's channels. 16777219
                // starts Tel189PayTask and 16777217 starts MobileMarketTask.
                switch (user_choose_sim_type) {
                    case 16777219:// 中国电信
                        for (PayChannel payChannel : amount.payChannels) {
                            if (payChannel.name.equals(reqChannel)) {
                                tel189PayTask = new Tel189PayTask(amount, payChannel.payCode);
                                tel189PayTask.execute();
                                return;
                            }
                        }
                        // No matching channel for this sim type falls through to the not-found
                        // toast.
                        break;
                    case 16777217:// 中国移动
                        for (PayChannel payChannel : amount.payChannels) {
                            if (!payChannel.name.equals(reqChannel))
                                continue;
                            task = new MobileMarketTask("", 1, MainActivity.this, 0, amount.value, payChannel.payCode);
                            task.execute();
                            return;
                        }
                        // For 16777217 with no matching channel, the method returns without a
                        // toast.
                        return;
                }
                // Reached for 16777219 without a match and for any other sim type, including the
                // initial 4.
                ToastUtil.show(MainActivity.this, "没有找到相应的充值方案", Gravity.BOTTOM);
            }
        });
        return view;
    }

    /**
     * Fetches phone-bill recharge amounts for reqChannel behind a blocking progress dialog, then
     * rebuilds recharge_by_phone_ll from the shared list.
     */
    private final class RechargeMoneyByPhoneTask extends
            AsyncTask<String, String, Boolean> {
        ProgressDialog waitDlg;
        GetRechargeAmount getRechargeAmount = null;

        @Override
        protected Boolean doInBackground(String... params) {
            // The request runs on the worker thread and uses the channel selected before execute.
            getRechargeAmount = new GetRechargeAmount(MainActivity.this, reqChannel);
            return getRechargeAmount.doSubmit();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            waitDlg.dismiss();
            // The cached list is replaced only on a successful request with iCode 0. On failure
            // the old list stays and is still displayed below.
            if (result && getRechargeAmount.resp.iCode == 0) {
                SaveCallApplication.moblieRechargeAmounts = getRechargeAmount.resp.amounts;
            } else {
                ToastUtil.show(MainActivity.this,
                        "充值信息获取失败，请稍后再试。#" + getRechargeAmount.resp.iCode);
            }
            // The list is rebuilt from whatever list is cached, so after a failed request the
            // previous amounts reappear.
            if (SaveCallApplication.moblieRechargeAmounts != null
                    && SaveCallApplication.moblieRechargeAmounts.size() > 0) {
                // 显示
                recharge_by_phone_ll.removeAllViews();
                for (int i = 0; i < SaveCallApplication.moblieRechargeAmounts
                        .size(); i++) {
                    recharge_by_phone_ll
                            .addView(getRechargeView(i));
                }
            } else {
                ToastUtil.show(MainActivity.this,
                        "暂时没有支持移动手机支付的充值");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before the background work starts and is dismissed on both
            // completion and cancellation.
            waitDlg = ProgressDialog.show(MainActivity.this, null,
                    "正在获取充值信息...", true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            waitDlg.dismiss();
        }
    }

    /**
     * Online-amount refresh without a progress dialog. onPostExecute updates the shared list and
     * redraws the amounts.
     */
    private final class RechargeMoneyOnlineTask extends AsyncTask<String, String, Boolean> {
        GetRechargeAmount getRechargeAmount = null;

        @Override
        protected Boolean doInBackground(String... params) {
            getRechargeAmount = new GetRechargeAmount(MainActivity.this);
            return getRechargeAmount.doSubmit();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A failed request keeps the previous list in SaveCallApplication.
            if (result && getRechargeAmount.resp.iCode == 0) {
                SaveCallApplication.mRechargeAmountList = getRechargeAmount.resp.amounts;
            }
            // Both a new and an old non-empty list are rendered; only an empty or null list gives
            // the failure toast.
            if (SaveCallApplication.mRechargeAmountList != null
                    && SaveCallApplication.mRechargeAmountList.size() > 0) {
                initRechargeAmountView();
            } else {
                // 载入失败
                ToastUtil.show(MainActivity.this,
                        "充值信息获取失败，请稍后再试");
            }
            // Cleared whatever the outcome, so initOnlineRechargeData can fetch again.
            isRefreshing = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Keeps the bottom tabs and titles in step with the pager and does per-page work on selection.
     * It also owns the invite dialog, which is built once in the constructor.
     */
    class MainViewPagerChangerListener implements ViewPager.OnPageChangeListener {
        private MainActivity mainActivity;
        private Dialog dialog;
        private View view;

        public MainViewPagerChangerListener(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
            // The dialog view is inflated once; showDialog fills its grid each time with fresh
            // candidates.
            view = LayoutInflater.from(mainActivity).inflate(R.layout.dialog_general_cantact_invite, null);
            dialog = new Dialog(mainActivity, R.style.diyDialog);
            dialog.setContentView(view);
            view.findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        @Override
        public void onPageSelected(int position) {
            LogUtil.writeLog("onPageSelected-position:" + position);
            // 此处为了更改底部radiogroup的选中状态
            this.mainActivity.rbBottomTab[position].setChecked(true);
            // The position indexes rbBottomTab directly, so the pager must not have more pages
            // than there are tabs.
            LogUtil.i(this.mainActivity.rbBottomTab[position].getText() + "被选中");
            this.mainActivity.showTitle(position);// 上面标题
            switch (position) {
                // 拨号界面
                case MainActivity.INDEX_DIAL:
                    // Returning to the dial page refreshes the call log, stops the promotions
                    // timer and shows the keypad without animation.
                    this.mainActivity.adapterCalllog.notifyDataSetChanged();
                    this.mainActivity.stopPromotionsTimer();
                    this.mainActivity.showKeypad(false);
                    break;
                case MainActivity.INDEX_CONTACT:
                    // 刷新界面
                    this.mainActivity.adapterContacts.notifyDataSetChanged();
                    this.mainActivity.stopPromotionsTimer();
                    // Tries the invite dialog each time the contact page is selected; showDialog
                    // itself throttles how often it appears.
                    showDialog();
                    break;
                case MainActivity.INDEX_MESSAGE:
                    //充值界面
                    initOnlineRechargeData();
                    // Re-enables this page's tab whenever the recharge page is selected.
                    this.mainActivity.rbBottomTab[position].setEnabled(true);
                    break;
                case MainActivity.INDEX_PERSONAL:
                    this.mainActivity.updatePersonalView();
                    break;

                default:
                    break;
            }
        }


        /**
         * Shows the invite dialog at most every 1209600000 ms (14 days) in release builds, or
         * every 10000 ms otherwise.
         */
        private void showDialog() {
            long nowTime = System.currentTimeMillis();
            long value = (nowTime - GlobalVariable.showDialogTime);
            LogUtil.i("上次弹出推荐窗口距今已经" + value / 1000 + "秒了");
            if (GlobalVariable.RELEASE) {// 生产模式两周弹一次
                if (value < 1209600000L) {
                    return;
                }
            } else {
                if (value < 10000L) {
                    return;
                }
            }
            // The time is stored before candidates are loaded, so an empty candidate list still
            // uses up the interval.
            GlobalVariable.showDialogTime = nowTime;
            final List<CallLogDataBean> mlist = getGaneralCantacts();
            // Nothing is shown when getGaneralCantacts returns null (no app users loaded) or an
            // empty list.
            if (mlist == null || mlist.isEmpty()) {
                return;
            }
            InviteAdapter vAdapter = new InviteAdapter(mainActivity, mlist);

            GridView gridView = (GridView) view.findViewById(R.id.gv_invite_contact);
            final ImageButton ib_invite = (ImageButton) view.findViewById(R.id.ib_invite);

            // A transparent selector removes the grid's default highlight.
            gridView.setSelector(new ColorDrawable(0));
            gridView.setAdapter(vAdapter);
            ib_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSmsWithNumber(mainActivity, mlist);
                }
            });

            dialog.show();
            // Persists showDialogTime so the interval holds across restarts.
            GlobalVariable.SaveConfig();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        private void sendSmsWithNumber(Context context, List<CallLogDataBean> mlist) {
            Intent sendIntent = new Intent(
                    Intent.ACTION_SENDTO);
            // The smsto: address lists only the numbers the user selected in the dialog.
            Uri uri = Uri.parse("smsto:" + getPhonenumbers(mlist));
            sendIntent.setData(uri);
            // The message body is the recommendation text held in GlobalVariable.iUserRecommend.
            sendIntent.putExtra("sms_body",
                    GlobalVariable.iUserRecommend);// 短信内容
            LogUtil.i("发送短信的短信body" + GlobalVariable.iUserRecommend);
            context.startActivity(sendIntent);
        }

        /**
         * Joins selected numbers with ";", each followed by one: selected 123 and 456 give
         * "123;456;". With none selected it returns "".
         */
        private String getPhonenumbers(List<CallLogDataBean> mlist) {

            StringBuffer sb = new StringBuffer();
            for (CallLogDataBean callLogDataBean : mlist) {
                if (callLogDataBean.isSelected) {
                    sb.append(callLogDataBean.numberCallLog).append(";");
                }
            }
            return sb.toString();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Picks invite candidates from the call log: entries with no display name and entries
         * whose name equals an app user's name are removed. The rest are sorted and at most 10
         * returned.
         */
        public List<CallLogDataBean> getGaneralCantacts() {
            List<CallLogDataBean> temList = new ArrayList<CallLogDataBean>();
            List<CallLogDataBean> callLoglist = CallLogUtil.getAllGroupCallLog("2");
            if (SaveCallApplication.saveCallUser != null) {
                for (int i = 0; i < SaveCallApplication.saveCallUser.size(); i++) {
                    for (int j = 0; j < callLoglist.size(); j++) {
                        // An entry can match more than one app user, so it can be added to temList
                        // more than once.
                        if (SaveCallApplication.saveCallUser.get(i).displayName.equals(callLoglist.get(j).displayNameCallLog) ||
                                StringUtil.isEmpty(callLoglist.get(j).displayNameCallLog)) {
                            temList.add(callLoglist.get(j));
                        }
                    }
                }

                // Each remove drops one matching entry; entries from the call log are removed
                // through temList one by one.
                for (CallLogDataBean callLogDataBean : temList) {
                    callLoglist.remove(callLogDataBean);
                }

                // Sorting uses CallLogDataBean's own natural ordering.
                Collections.sort(callLoglist);
                LogUtil.i("过滤后的List：" + temList.size());
                // subList returns a view of the first 10 entries backed by callLoglist, not a
                // copy.
                if (callLoglist.size() > 10) {
                    List<CallLogDataBean> subList = callLoglist.subList(0, 10);
                    return subList;
                }
            } else {
                LogUtil.i("尚未获取到savecall的用户");
                return null;
            }
            return callLoglist;
        }
    }

    /**
     * 拨号界面的输入框的监听器
     *
     */
    private class TelnumTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // Text size drops from 25 to 20 once 12 or more characters are typed, so an
            // 11-character number still shows at full size.
            if (s.length() < 12) {
                tv_dial_telnum.setTextSize(25);
            } else {
                tv_dial_telnum.setTextSize(20);
            }
            // With text present, the log type selector gives way to the number, and the call bar
            // appears unless the keypad is hidden.
            if (s.length() > 0) {
                tv_dial_telnum.setVisibility(View.VISIBLE);
                rg_calllog_type.setVisibility(View.GONE);
                if (!isKeypadHide) {
                    linear_dial_bottom.setVisibility(View.VISIBLE);
                    view_pager.setCanScroll(false);
                }
                // Each keystroke cancels the pending dial filter and schedules a new one 500 ms
                // later.
                handler.removeMessages(MSG_FILTER_DIAL);
                handler.sendEmptyMessageDelayed(MSG_FILTER_DIAL, 500);
                // Typing clears any checked call-log row so its expanded actions do not stay open.
                adapterCalllog.setCurChecked(-1);
                adapterCalllog.notifyDataSetChanged();
            } else {
                // Empty text restores the empty-state dial page: number hidden, filter list
                // hidden, log selector shown and swiping allowed.
                linear_dial_bottom.setVisibility(View.GONE);
                view_pager.setCanScroll(true);
                tv_dial_telnum.setVisibility(View.GONE);
                rg_calllog_type.setVisibility(View.VISIBLE);
                listview_dial_filter.setVisibility(View.GONE);
                // The personal tab is disabled and re-enabled about 1.5 s later through
                // MSG_ENABLEMOREBUTTON posted from a short-lived thread.
                rbBottomTab[3].setEnabled(false);
                new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(MSG_ENABLEMOREBUTTON);

                    }
                }.start();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    }

    /**
     * Registers the contact/call-log and recent-message receivers once each; the null checks keep
     * repeated calls from registering duplicates.
     */
    private void registerAllReceiver() {
        if (contactCallLogUpdateReceiver == null) {
            contactCallLogUpdateReceiver = new ContactCallLogUpdateReceiver(this);
            IntentFilter filter = new IntentFilter("im.wecall.phone.contactupdate");
            filter.addAction("im.wecall.phone.calllogupdate");
            registerReceiver(contactCallLogUpdateReceiver, filter);
        }
        if (msgRecentChangeReceiver == null) {
            msgRecentChangeReceiver = new MsgRecentChangeReceiver();
            IntentFilter filter = new IntentFilter("im.wecall.phone.msgrecentchange");
            registerReceiver(msgRecentChangeReceiver, filter);
        }
    }

    /**
     * Releases the receivers registered here and in registerUpdateViewBroadCast. It is called from
     * onDestroy.
     */
    private void unregisterAllReceiver() {
        if (contactCallLogUpdateReceiver != null) {
            unregisterReceiver(contactCallLogUpdateReceiver);
            contactCallLogUpdateReceiver = null;
        }
        if (msgRecentChangeReceiver != null) {
            unregisterReceiver(msgRecentChangeReceiver);
            contactCallLogUpdateReceiver = null;
        }
        if (notifyBroadCast != null) {
            unregisterReceiver(notifyBroadCast);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The index extra selects the page and defaults to 0, the dial page. Values outside 0 to 3
        // would overrun rbBottomTab below.
        int index = intent.getIntExtra("index", 0);// 0是拨号界面

        // Leaving the dial page through an intent clears any half-typed number and hides the call
        // bar.
        if (index != 0) {
            tv_dial_telnum.setText("");
            linear_dial_bottom.setVisibility(View.GONE);
        }
        // Pager and tab are set explicitly because this intent reuses the existing activity
        // instance.
        view_pager.setCurrentItem(index);
        rbBottomTab[index].setChecked(true);
        LogUtil.writeLog("onNewIntent index" + index);
    }

    /**
     * Loads recent messages from MsgRecentDB on a worker thread and splits subscription messages
     * out, then updates the adapter and unread badges on the main thread.
     */
    private class LoadMsgRecentDataTask extends
            AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // Nothing is loaded for a user id of 0 or less, and msgRecentList keeps its previous
            // value.
            if (GlobalVariable.UserID > 0) {
                msgRecentList = MsgRecentDB.getMsgRecentList();
                if (msgRecentList != null) {
                    List<MsgRecent> tempListMsg = new ArrayList<MsgRecent>();
                    nodeMsgList = new ArrayList<MsgRecent>();
                    nodeTotalUnreadCount = 0;
                    for (MsgRecent msg : msgRecentList) {
                        // Subscription messages are collected into nodeMsgList with their unread
                        // counts summed. The adapter still receives the full msgRecentList.
                        if (isFromSubscribe(msg)) {// 是来自订阅号的时候添加到订阅号的新消息中，并记录未读数
                            nodeMsgList.add(msg);
                            LogUtil.i("这条消息来自订阅号");
                            nodeTotalUnreadCount += msg.unReadCount;
                        } else {
                            // 其他的消息添加到列表中
                            tempListMsg.add(msg);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The adapter is created on first load and only given the new list afterwards.
            if (adapterMsgRecent == null) {
                adapterMsgRecent = new RecentListAdapter(MainActivity.this,
                        msgRecentList);
            } else {
                adapterMsgRecent.setMsgInfoList(msgRecentList);
            }
            LogUtil.i("消息总数是：" + nodeTotalUnreadCount);
            // Updates the unread badges and the notification from the freshly loaded list.
            refreshMsgListView();
        }
    }

    /**
     * 判断消息是否来自订阅号
     *
     * @param msg
     * @return
     */
    private boolean isFromSubscribe(MsgRecent msg) {
        // True when the message partner equals the user part of any subscription jid, compared
        // without case; for example jid "news@host" matches partner "NEWS".
        boolean result = false;
        try {
            for (SubscribeBean subscribeBean : GlobalVariable.subscribeList) {
                LogUtil.i("订阅号为：" + subscribeBean.getJid());
                // A jid without "@" makes indexOf return -1 and substring throw. The catch then
                // returns false, the same as no match.
                if (subscribeBean.getJid().substring(0, subscribeBean.getJid().indexOf("@")).equalsIgnoreCase(msg.partner)) {
                    result = true;
                    return result;
                }
            }

        } catch (Exception e) {
            return result;
        }
        return result;

    }

    /**
     * 刷新最近消息列表
     */
    public void refreshMessageView() {
        // Starts a fresh load task each time, since an AsyncTask cannot be executed twice.
        LoadMsgRecentDataTask loadMsgRecentDataTask = new LoadMsgRecentDataTask();
        loadMsgRecentDataTask.execute("");
    }

    /**
     * 刷新未读消息数
     */
    private void refreshMsgListView() {
        // With no messages both badges are reset to 0 and the rest is skipped.
        if (msgRecentList == null || msgRecentList.size() == 0) {
            btn_msg_center.showNumberTip(0);
            rbBottomTab[2].showNumberTip(0);
            return;
        }
        if (adapterMsgRecent == null) {
            adapterMsgRecent = new RecentListAdapter(this, msgRecentList);
        }
        adapterMsgRecent.notifyDataSetChanged();
        // Total unread is the sum over all recent messages, subscription ones included.
        int unread = 0;
        for (MsgRecent msg : msgRecentList) {
            unread += msg.unReadCount;
        }

        btn_msg_center.showNumberTip(unread);
        rbBottomTab[2].showNumberTip(unread);
        // When nothing is unread, the pending chat notification is cancelled.
        if (unread == 0) {
            ChatUtils.cancelNotification();
            LogUtil.writeLog("取消通知");
        }

        // The total is pushed to ChatDataCenter so other screens see the same count.
        ChatDataCenter.getChatDataCenter().setUnReadCount(unread);
    }

    /**
     * 打开某个聊天界面
     *
     * @param msgRecent
     */
    private void startChat(MsgRecent msgRecent) {
        // Builds a ChatEntity for a recent conversation and opens ChatActivity. The display name
        // and numbers come from a group, a contact, a cached stranger or the message itself, in
        // that order.
        LogUtil.writeLog(msgRecent.toString());

        Intent intent = new Intent(this, ChatActivity.class);
        ChatEntity chatEntity = new ChatEntity();
        // Partner types 1 and 3 use send type 1, all others send type 2. For example, type 4 gives
        // 2.
        chatEntity.curSendType = msgRecent.partnerType == 1
                || msgRecent.partnerType == 3 ? 1
                : 2;
        chatEntity.partner = msgRecent.partner;
        chatEntity.partnerType = msgRecent.partnerType;

        ZLTContact contact = null;
        // Types 3 and 4 are group sends: the title is built from the group's member count, for
        // example "群发(5)" for five members.
        if (chatEntity.partnerType == 3
                || chatEntity.partnerType == 4) {
            // 群发
            GroupEntity groupEntity = GroupDB.getGroup(chatEntity.partner,
                    chatEntity.partnerType);
            LogUtil.writeLog("groupEntity:" + groupEntity);
            chatEntity.showName = "群发("+groupEntity.memberCount+")";
            chatEntity.members = groupEntity.members;

        }else {
            // Type 1 partners are looked up by full number, other types by user number.
            if (chatEntity.partnerType == 1) {
                contact = ZLTContactUtil
                        .getZLTContactByFullnumber(chatEntity.partner);
            } else {
                contact = ZLTContactUtil
                        .getZLTContactByUserNumber(chatEntity.partner);
            }
            LogUtil.writeLog("contact:" + contact);
            if (contact == null) {
                // The partner "admin" is shown as a system message.
                if ("admin".equals(chatEntity.partner)) {
                    chatEntity.userNumber = msgRecent.partner;
                    chatEntity.showName = "系统消息";
                } else if (chatEntity.partnerType == 1) {
                    chatEntity.showName = msgRecent.partner;
                    chatEntity.fullNumber = msgRecent.partner;
                } else {
                    // The stranger list is loaded from ContactsDB on first use and cached in
                    // SaveCallApplication.
                    if (SaveCallApplication.strangers == null) {
                        SaveCallApplication.strangers = ContactsDB
                                .getStrangers();
                    }
                    if (SaveCallApplication.strangers == null
                            || SaveCallApplication.strangers.size() == 0) {
                        // With no cached strangers, user info is requested synchronously through
                        // GetUserInfo, the result is stored with addStrangers, and the cache is
                        // reloaded.
                        GetUserInfo getUserInfo = new GetUserInfo(
                                SaveCallApplication.appContext);
                        boolean ret = getUserInfo
                                .doSubmitByUsernumber(msgRecent.partner);
                        if (ret && getUserInfo.getResult().iResult.iCode == 0) {
                            List<UserInfo> list = getUserInfo.getResult().info;
                            if (list != null && list.size() > 0) {
                                ContactsDB.addStrangers(list);
                                for (UserInfo ui : list) {
                                    if (msgRecent.partner
                                            .equals(ui.userNumber)) {
                                        chatEntity.showName = list.get(0).fullNumber;
                                        break;
                                    }
                                }
                            }
                            SaveCallApplication.strangers = ContactsDB
                                    .getStrangers();
                        } else {
                            chatEntity.userNumber = msgRecent.partner;
                            chatEntity.showName = msgRecent.showName;
                        }
                    } else {
                        // With cached strangers, the matching one supplies the full number used as
                        // the name. A changed name is written back to MsgRecentDB and the list is
                        // reloaded.
                        chatEntity.userNumber = msgRecent.partner;
                        for (UserInfo ui : SaveCallApplication.strangers) {
                            if (chatEntity.userNumber.equals(ui.userNumber)) {
                                chatEntity.fullNumber = ui.fullNumber;
                                chatEntity.showName = chatEntity.fullNumber;
                                if (!chatEntity.showName
                                        .equals(msgRecent.showName)) {
                                    msgRecent.showName = chatEntity.showName;
                                    MsgRecentDB.update(msgRecent);
                                    refreshMessageView();
                                }
                                break;
                            }
                        }
                    }
                }
            } else {
                chatEntity.fullNumber = contact.fullNumber;
                chatEntity.userNumber = contact.userNumber;
                chatEntity.showName = contact.displayName;
            }
        }
        // Any path that left the name empty falls back to the name stored with the message.
        if (StringUtil.isEmpty(chatEntity.showName)) {
            chatEntity.showName = msgRecent.showName;
        }
        intent.putExtra("chatEntity", chatEntity);
        startActivity(intent);

    }

    /**
     * Reloads recent messages on the change broadcast, but only while the activity is resumed
     * (lifeState 3). Changes that arrive at other times are not picked up by this receiver.
     */
    class MsgRecentChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.writeLog("onReceive:MsgRecentChangeReceiver" + "lifeState:" + lifeState);
            // 只在onResume状态下加载
            if (lifeState == 3) {
                LogUtil.writeLog("加载最近消息");
                loadMsgRecentDataTask = new LoadMsgRecentDataTask();
                loadMsgRecentDataTask.execute("");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing, so this activity and
        // its state survive.
        moveTaskToBack(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifeState = 2;
        // Each start tries an automatic login through SaveCallApplication.
        SaveCallApplication.tryAutoLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tells SaveCallService to stop its lookup action whenever the screen resumes.
        Intent intent = new Intent(this, SaveCallService.class);
        intent.setAction("com.galriria.ui.cancel_lookup");
        startService(intent);

        // Set before anything else here, so a message-change broadcast during the rest of onResume
        // already triggers a reload.
        lifeState = 3;
        int curPage = view_pager.getCurrentItem();
        LogUtil.i("onResume--MainActivity curPage:" + curPage);
        // Only the personal page needs refreshing on resume, since its balance may have changed
        // elsewhere.
        switch (curPage) {
            case MainActivity.INDEX_PERSONAL:
                updatePersonalView();
                break;
        }
        // The chat connection is re-established only with a network and a valid IM session.
        if (NetworkUtil.isNetworkAvailable() && ChatDataCenter.getChatDataCenter().isValidIM()) {
            ChatUtils.connectAndLogin();
        }
        // 重新获取账户信息
        SaveCallApplication.getAccInfoFromSever();
        // 自动弹出升级对话框
        UpgradeHelper.autoPopUpgradeDialog(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the timer here keeps promotions from flipping while the screen is not visible.
        stopPromotionsTimer();
        lifeState = 4;

    }

    @Override
    protected void onStop() {
        super.onStop();
        lifeState = 5;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Running tasks are cancelled here so their callbacks do not touch the destroyed UI. The
        // receivers registered in onCreate and initData are released too.
        lifeState = 6;
        LogUtil.writeLog("onDestroy-MainActivity");
        if (showCallerSetTask != null)
            showCallerSetTask.cancel(true);
        stopPromotionsTimer();
        unregisterAllReceiver();
        if (rechargeMoneyOnlineTask != null) {
            rechargeMoneyOnlineTask.cancel(true);
        }
        if (task != null) {
            task.cancel(true);
        }

    }

    /**
     * 设置是否显示号码
     */
    private class ShowCallerSetTask extends AsyncTask<String, String, Boolean> {
        /**
         * Sends the caller-display choice to the server. A managed progress dialog is shown during
         * the request, and the result code decides what follows.
         */
        SetCallDisplay setCallDisplay;

        @Override
        protected Boolean doInBackground(String... params) {
            setCallDisplay = new SetCallDisplay(MainActivity.this);
            LogUtil.i(isShowCaller + "是否显号");
            // Reads isShowCaller at run time, so the value set just before execute is used.
            return setCallDisplay.doSubmit(isShowCaller);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the managed dialog API with DIALOG_SHOWCALLER_SET, which onCreateDialog turns
            // into a progress dialog.
            MainActivity.this.showDialog(DIALOG_SHOWCALLER_SET);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // removeDialog, rather than dismissDialog, drops the dialog instance so a new one is
            // built next time.
            MainActivity.this.removeDialog(DIALOG_SHOWCALLER_SET);
            // Code 33 opens a dialog offering to buy a package, which the caller-display change
            // needs.
            if (setCallDisplay.getResult().iCode == 33) {
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.remote_number_dialog, null);
                final Dialog dialog = new Dialog(MainActivity.this, R.style.diyDialog);
                dialog.setContentView(view);
                Button ok = (Button) view.findViewById(R.id.ok);
                Button to_buy = (Button) view.findViewById(R.id.to_buy);
                CheckBox box = (CheckBox) view.findViewById(R.id.cb_remind);
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                to_buy.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, OrderComboActivity.class);
                        List<Combo> combos = setCallDisplay.getResult().combos;
                        // With no packages returned, the general package screen opens; otherwise
                        // the first package is ordered directly.
                        if (combos.size() == 0) {
                            startActivity(new Intent(MainActivity.this, ComboActivity.class));
                            dialog.dismiss();
                        } else {
                            Combo iPackage = combos.get(0);
                            LogUtil.i(iPackage.toString());
                            intent.putExtra("item", iPackage.iItem);
                            intent.putExtra("amount", iPackage.iAmount);
                            intent.putExtra("title", iPackage.iTitle);
                            intent.putExtra("desc", iPackage.iDesc);
                            // Pay channels go through a static field on OrderComboActivity rather
                            // than through the intent extras.
                            OrderComboActivity.payChannels = iPackage.payChannels;
                            dialog.dismiss();
                            startActivity(intent);
                        }
                    }
                });
                dialog.show();
            } else if (result != null && result) {
                // A successful request with a missing result or a nonzero code still shows the
                // failure toast.
                if (setCallDisplay.getResult() == null || setCallDisplay.getResult().iCode != 0) {
                    ToastUtil.show(MainActivity.this, R.string.app_common_operation_failed);
                }
            } else {
                ToastUtil.show(MainActivity.this, R.string.app_common_operation_failed);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task must also remove its progress dialog, or it would stay on screen.
            MainActivity.this.removeDialog(DIALOG_SHOWCALLER_SET);
        }

    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Builds the progress dialog for DIALOG_SHOWCALLER_SET; other ids go to the superclass.
        switch (id) {
            case DIALOG_SHOWCALLER_SET:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(res.getString(R.string.call_display_setting));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Last caller-display task, kept so onDestroy can cancel it.
     */
    ShowCallerSetTask showCallerSetTask;

    private Dialog noticeDialog;

    /**
     * 显示公告
     */
    private void showNotice() {
        // The notice is shown only when there are notice items to list.
        if (GlobalVariable.noticeItemBean != null && !GlobalVariable.noticeItemBean.isEmpty()) {
            noticeDialog = new Dialog(this, R.style.diyDialog);
            noticeDialog.setContentView(getNoticeDialogView());
            // ib_close is assigned inside getNoticeDialogView, so that call must come first, as it
            // does on the line above.
            ib_close.setOnClickListener(noticeDialogListener);
            noticeDialog.show();
        }
    }

    private ListView lv_content;
    private ImageButton ib_close;

    private View getNoticeDialogView() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_notice, null);
        // The notice dialog is two thirds of the screen height; for example, 1280 px gives 853 px.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, GlobalVariable.screenHeight * 2 / 3));
        lv_content = (ListView) view.findViewById(R.id.lv_content);
        ib_close = (ImageButton) view.findViewById(R.id.ib_close);
        lv_content.setAdapter(new NoticeListAdapter(this, GlobalVariable.noticeItemBean));
        return view;
    }

    private Dialog saveMoneyDialog;

    private TextView tv_dont_remind_me, tv_save_money, tv_payCommbo, tv_duration, tv_flow;
    private Button btn_goto;
    private RelativeLayout rl_tip_need_to_buy_display_packge;

    /**
     * Shows the savings dialog after a call: saveMoneyTotal is the amount from the broadcast, and
     * duration, in seconds, drives the time and data labels.
     */
    private void showSaveDialog(double saveMoneyTotal, long duration) {
        View dialogView = null;

        saveMoneyDialog = new Dialog(this, R.style.diyDialog);
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_save_dialog, null);
        saveMoneyDialog.setContentView(dialogView);
        // The dialog is shown before its views are looked up; the lookups only need the inflated
        // content view.
        saveMoneyDialog.show();
        tv_dont_remind_me = (TextView) dialogView.findViewById(R.id.tv_dont_remind_me);// 不在提醒
        tv_save_money = (TextView) dialogView.findViewById(R.id.tv_save_money);
        tv_payCommbo = (TextView) dialogView.findViewById(R.id.tv_payCommbo);

        tv_duration = (TextView) dialogView.findViewById(R.id.tv_duration);
        tv_flow = (TextView) dialogView.findViewById(R.id.tv_flow);
        // 赚话费
        btn_earn_money = (Button) dialogView.findViewById(R.id.btn_earn_money);
        // 去评论
        btn_to_marking = (Button) dialogView.findViewById(R.id.btn_to_marking);
        // 邀请朋友
        btn_share = (Button) dialogView.findViewById(R.id.btn_share);
        // 去提意见
        btn_feedback = (Button) dialogView.findViewById(R.id.btn_feedback);

        rl_tip_need_to_buy_display_packge = (RelativeLayout) dialogView.findViewById(R.id.rl_tip_need_to_buy_display_packge);
        ib_save_dilog_close = (ImageButton) dialogView.findViewById(R.id.ib_save_dilog_close);
        // The pattern gives two decimals with at least one integer digit: 0.78 shows as ￥0.78 and
        // 0.5 as ￥0.50.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        tv_save_money.setText("￥" + decimalFormat.format(saveMoneyTotal));


        tv_dont_remind_me.setOnClickListener(dialogListener);
        btn_earn_money.setOnClickListener(dialogListener);
        tv_dont_remind_me.setOnClickListener(dialogListener);
        btn_to_marking.setOnClickListener(dialogListener);
        btn_share.setOnClickListener(dialogListener);
        btn_feedback.setOnClickListener(dialogListener);
        tv_payCommbo.setOnClickListener(dialogListener);
        ib_save_dilog_close.setOnClickListener(dialogListener);

        LogUtil.i("传过来的通话时间" + duration);
        // The package tip is hidden with INVISIBLE, so it keeps its space in the layout.
        if (!GlobalVariable.iShowCaller)// 如果没有购买显号功能
        {
            rl_tip_need_to_buy_display_packge.setVisibility(View.INVISIBLE);
        }
        // The duration is cast to int before formatting by Tools.getCallTimeText.
        tv_duration.setText(Tools.getCallTimeText((int) duration));
        // 消耗流量。
        if (!GlobalVariable.lastTimeIsCallBack) {
            DecimalFormat decimalFormat2 = new DecimalFormat("#0.00");

            // Data use is estimated at 3.3 KB per second: 125 s gives 412.50KB.
            tv_flow.setText(decimalFormat2.format(duration * 3.3) + "KB");// KB
        } else {
            // When the last call was a call-back, a fixed 1KB is shown instead of the estimate.
            tv_flow.setText("1KB");
        }

    }

    /**
     * Shared click handler for the savings dialog. Most buttons open another screen, and the
     * dialog is dismissed at the end of every click.
     */
    View.OnClickListener dialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = null;
            switch (view.getId()) {
                case R.id.ib_save_dilog_close:
                    saveMoneyDialog.dismiss();
                    break;
                case R.id.tv_payCommbo:
                case R.id.tv_tips_to_buy_commbo:
                    intent = new Intent(MainActivity.this, ComboActivity.class);
                    break;
                // 不再提醒我
                case R.id.tv_dont_remind_me:
                    // Toggles the "don't remind me" state and stores the opposite in
                    // needShowSaveMoneyDialog, then saves the config.
                    if (tv_dont_remind_me.isSelected()) {
                        tv_dont_remind_me.setSelected(false);
                        GlobalVariable.needShowSaveMoneyDialog = true;

                    } else {
                        tv_dont_remind_me.setSelected(true);
                        GlobalVariable.needShowSaveMoneyDialog = false;
                    }
                    GlobalVariable.SaveConfig();
                    break;
                // 以下的按钮同是启动其他的界面
                case R.id.btn_earn_money:// 赚话费
                    intent = new Intent(MainActivity.this,
                            EarnMoneyActivity.class);
                    break;
                case R.id.btn_to_marking:// 去市场评论
                    ToastUtil.showBottom(MainActivity.this, "您必须输入有效的文字好评才可以赚得积分哦");// 提示
                    // SaveCallService is told to start its market lookup before the market page
                    // opens.
                    Intent intent3 = new Intent(MainActivity.this, SaveCallService.class);
                    intent3.setAction("com.galriria.ui.lookup_market");
                    startService(intent3);
                    // 打开市场评论页面
                    Intent intent4 = IntentUtils.getIntent(MainActivity.this);
                    // The market page is opened through IntentUtils; its result is not checked
                    // here.
                    startActivity(intent4);
                    break;
                case R.id.btn_share:// 邀请朋友赚话费
                    intent = new Intent(MainActivity.this, InviteActivity.class);
                    break;
                case R.id.btn_feedback:// 提意见
                    intent = new Intent(MainActivity.this, OnlineServiceActivity.class);
                    break;
                default:
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
            // Runs for every case, including the remind toggle, so the dialog closes after any
            // button.
            if (saveMoneyDialog != null) {
                saveMoneyDialog.dismiss();
            }
        }
    };

    private Tel189PayTask tel189PayTask;

    /**
     * Requests an order for one phone-bill amount and, on success, starts the external pay helper
     * with the returned app credentials and the chosen payment code.
     */
    private class Tel189PayTask extends AsyncTask<Boolean, Boolean, Boolean> {
        RechargeAmount amount;
        String payCode;
        MobileTelecomSubmit mobileTelecomSubmit;
        ProgressDialog dialog;

        public Tel189PayTask(RechargeAmount amount, String payCode) {
            this.amount = amount;
            this.payCode = payCode;
            // The progress dialog is shown as soon as the task is constructed, and it is dismissed
            // in onPostExecute.
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setTitle("请稍后");
            dialog.setMessage("正在请求订单");
            dialog.show();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            mobileTelecomSubmit = new MobileTelecomSubmit(MainActivity.this);
            // Submits the amount value and user id as strings; the other arguments are passed
            // through as written.
            return mobileTelecomSubmit.doSubmit(amount.value + "", 0, GlobalVariable.UserID + "", 1, null);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dialog.dismiss();

            // false from doSubmit is reported as a network failure, and a missing response as
            // invalid server data.
            if (result) {
                MobileTelecomSubmitResp resp = mobileTelecomSubmit.getResp();
                if (resp == null) {
                    ToastUtil.show(MainActivity.this, "服务器返回的数据非法", Gravity.BOTTOM);
                } else {
                    if (resp.code == 0) {
                        ToastUtil.show(MainActivity.this, "订单获取成功,正在进入支付，请稍后", Gravity.BOTTOM);
                        LogUtil.i("载入的支付信息appID:" + resp.appID + "\tpayCode:" + payCode);
                        // The order number from a successful response is kept in orderNo.
                        orderNo = resp.orderNo;
                        do189Pay(MainActivity.this, resp.appID, resp.appSecret, payCode);
                    } else {
                        ToastUtil.show(MainActivity.this, "请求订单错误" + resp.code);
                    }
                }
            } else {
                ToastUtil.show(MainActivity.this, "网络连接失败，请检查后重试", Gravity.BOTTOM);
            }
        }

        /**
         * Initialises the pay helper with the app id and secret from the order response, then
         * opens its pay screen for payCode.
         */
        private void do189Pay(Activity activity, String appID, String appSecret, String payCode) {
            payHelper = PayHelper.getInstance(MainActivity.this);
            payHelper.init(appID, appSecret);// 初始化支付管理器，参数为您在开发者平台申请的appID和appKey
            // Results are reported through the activity's shared handler, whose switch only acts
            // on its own what codes.
            payHelper.pay(activity, payCode, handler);// 利用支付代码payCode调起支付页面
            LogUtil.i("appID:"+appID);
        }
    }

    /**
     * Order number from the last successful order request.
     */
    private String orderNo;
    /**
     * Pay helper instance obtained in do189Pay.
     */
    private PayHelper payHelper;

}
