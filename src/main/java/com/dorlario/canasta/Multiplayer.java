/*
 * Runs the lobby where a device either hosts a local-network canasta room or finds and joins one,
 * then opens Playing_Multiplayer when a five-second countdown ends. Hosting goes from the
 * create-room panel (boot value slider, plus rule options kept in GamePreferences and static
 * strings) to nsdHelper.register. Joining goes from nsdHelper discovery through showRoomList to a
 * SocketClient. Peer traffic arrives as Messages on messageHandler, which edits the static players
 * list, the partner marks and the boot value, and relays events through eventSender. The static
 * fields outlive this activity, so resetRoomState runs whenever a room is abandoned.
 */
package com.dorlario.canasta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.multiplayer.ClientAcceptor;
import app.multiplayer.ClientConnection;
import app.multiplayer.ConnectionOwner;
import app.multiplayer.LoadingDialog;
import app.multiplayer.NetworkDiscovery;
import app.multiplayer.SocketClient;
import app.multiplayer.ToastUtil;
import app.network.GameMessenger;
import app.network.PlayerInfo;
import app.network.SeatCounter;
import app.game.GameData;
import app.handler.DelayedRunner;
import popup2.AdCompletionListener;
import popup2.CoinsConverterDialog;
import popup2.PopupDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import utility.AppUtils;
import utility.GamePreferences;
import utility.ItemCatalog;
import utility.PopupType;
import utility.RadioButtonOutline;
import utility.SoundManager;
import utility.TextViewOutline;

/**
 * Handles the buttons wired in setClickListeners through its own onClick. Option frames,
 * checkboxes, seat frames, the slider and the room rows get anonymous listeners instead.
 */
public class Multiplayer extends Activity implements View.OnClickListener {

    /**
     * Host-or-client flag. It picks the branch in the countdown, the action button's label and
     * click, and the host-only relays in handleMessage. initState and resetRoomState set it back
     * to false.
     */
    public static boolean isServer;
    /**
     * Accepted client connections, in join order. Client i sits at players index i + 1, which is
     * why startGame and the join event renumber each client with setClientIndex(i + 1).
     * resetRoomState closes it and sets it to null, and the drop handler and the action button
     * test for that null.
     */
    public static ClientAcceptor gameServer;
    /**
     * Connection to a host. It is created by a room row's join button and closed and nulled by
     * resetRoomState.
     */
    public static SocketClient gameClient;
    /**
     * Holds one of the cardOptions strings, "11" to "15", chosen with the plus and minus images.
     */
    public static String selectedCardCount;
    /**
     * Canasta option stored as the chosen index plus one, so "1" or "2".
     */
    public static String canastaSetting;
    /**
     * Set from the cards-drawn option marks as the chosen index plus one, so "1" or "2".
     */
    public static String cardDealtSetting;
    /**
     * "5" for the first final-score option and "10" for the second. The room list shows this field
     * followed by "K Point".
     */
    public static String finalScoreSetting;
    /**
     * This toggle and the two below it hold "1" when the matching checkbox is on and "0" when it
     * is off.
     */
    public static String jokerCanastaSetting;
    public static String pileFrozenSetting;
    public static String ontoCanastaSetting;
    /**
     * Seat list shared with other classes. Index 0 is the host and later indexes follow join
     * order, so index i + 1 pairs with gameServer client i. On a client, event 2 replaces the
     * whole list with the host's copy.
     */
    public static ArrayList<PlayerInfo> players = new ArrayList<>();
    /**
     * Five-character id from generateRoomId, shown in the room summary.
     */
    public static String roomId = "";
    /**
     * Index into bootValues, from 0 to bootValues.length - 1. Peers receive this index rather than
     * the amount, and every received index is range-checked before it is used.
     */
    public static int sliderIndex = 0;
    /**
     * Handler built by createMessageHandler that receives peer events.
     */
    public static DelayedRunner messageHandler = null;
    /**
     * Holds the same instance as messageHandler, so cancelHandlerCallbacks can clear it.
     */
    public static DelayedRunner savedHandler = null;
    /**
     * Progress dialog shown while connecting, while a join is processed, and from the second-last
     * countdown tick. It is dismissed in startGame, onStop and onDestroy, and in resetActionButton
     * once a countdown exists.
     */
    public LoadingDialog loader;
    /**
     * The per-seat arrays share one index: 0 is this device's own seat, and 1 to 3 are the other
     * seats.
     */
    TextView[] nameViews;
    ImageView[] avatarViews;
    /**
     * Holds only three marks, for seats 1 to 3. partnerMarks[k] marks seat k + 1, and that k is
     * the value carried by event 23.
     */
    ImageView[] partnerMarks;
    ImageView[] coinViews;
    FrameLayout[] userFrames;
    TextView[] chipViews;
    /**
     * A single Gson instance serves the seat list sent with event 2 and the room settings read
     * with event 44.
     */
    Gson gson;
    /**
     * Container of room rows that showRoomList clears and refills.
     */
    LinearLayout roomList;
    /**
     * Registers, discovers and releases the room service. Its list of found services feeds
     * showRoomList through message 132.
     */
    NetworkDiscovery nsdHelper;
    /**
     * Read by isWifiReady for the Wi-Fi and hotspot check.
     */
    WifiManager wifiManager;
    /**
     * Card count shown between the plus and minus images. cardDealtValueText repeats it in the
     * room summary.
     */
    TextView cardDealtText;
    /**
     * The three two-choice options. Tapping a frame makes the choice, and the mark image with the
     * same index shows it.
     */
    FrameLayout[] canastaOptionFrames;
    FrameLayout[] cardOptionFrames;
    FrameLayout[] finalScoreOptionFrames;
    ImageView[] canastaOptionMarks;
    ImageView[] cardOptionMarks;
    ImageView[] finalScoreOptionMarks;
    /**
     * Joker, pile and onto toggles, in that order. setupOptionListeners maps them to option
     * numbers 5 to 7.
     */
    CheckBox[] optionCheckBoxes;
    /**
     * The summary labels below are filled from local choices when hosting, and from the chosen
     * room's fields when joining.
     */
    TextView roomIdText;
    TextView bootValueText;
    TextView cardDealtValueText;
    TextView canastaValueText;
    TextView cardDrawnValueText;
    TextView finalScoreValueText;
    TextView jokerValueText;
    TextView pileValueText;
    TextView ontoValueText;
    /**
     * The room panel's main button. For the host it starts the countdown; for a client it is
     * Leave.
     */
    TextViewOutline actionButton;
    /**
     * Five-second lobby countdown from startCountdown. It is kept so resetActionButton and
     * onDestroy can cancel it.
     */
    CountDownTimer countDownTimer;
    /**
     * Sends and broadcasts the numbered lobby events that handleMessage decodes on the other
     * devices.
     */
    GameMessenger eventSender;
    /**
     * Ascending stake table behind the slider. It has 56 entries, so the seekbar range is 0 to 55,
     * and a slider index of 3 means 500. Peers and room names carry the index, not the amount.
     */
    final long[] bootValues = {
            100,
            200,
            300,
            500,
            600,
            800,
            1000,
            1500,
            1600,
            1800,
            2000,
            2500,
            3000,
            4000,
            4500,
            5000,
            7000,
            8000,
            9000,
            10000,
            15000,
            20000,
            22000,
            25000,
            30000,
            40000,
            45000,
            50000,
            70000,
            80000,
            90000,
            100000,
            200000,
            400000,
            500000,
            750000,
            1000000,
            1250000,
            1500000,
            2000000,
            2500000,
            3000000,
            3500000,
            4000000,
            4500000,
            5000000,
            5500000,
            6000000,
            6500000,
            7000000,
            7500000,
            8000000,
            8500000,
            9000000,
            9500000,
            10000000
    };
    private final int jokerOptionIndex = 5;
    private final int pileOptionIndex = 6;
    private final int ontoOptionIndex = 7;
    /**
     * True from the first countdown tick until resetActionButton or startGame clears it. onDestroy
     * cancels the timer only while it is true.
     */
    public boolean isCountingDown = false;
    String logTag = "MultiPlayer___";
    /**
     * Index of the last clicked canasta, cards-drawn or final-score option.
     */
    int selectedIndex = -1;
    /**
     * Position in cardOptions, kept between 0 and 4 by changeCardCount.
     */
    int cardCountIndex = 0;
    /**
     * Card counts on offer, indexed by cardCountIndex. The stored dealt position uses the same
     * indexes.
     */
    String[] cardOptions = new String[]{"11", "12", "13", "14", "15"};
    /**
     * Set by startGame. After that, a join event (1) is refused by dropping the newest client
     * instead of seating it.
     */
    boolean startingGame = false;
    /**
     * Runs delayed work, here the loader dismissal two seconds after a join.
     */
    private DelayedRunner gameHandler;
    private Animation outAnimation;
    private Animation inAnimation;
    /**
     * Controls the sheet with the hotspot and Wi-Fi shortcuts, which isWifiReady raises.
     */
    private BottomSheetBehavior<View> bottomSheetBehavior;
    /**
     * Time of the last accepted tap. onClick (600 ms), the join buttons (700 ms) and the coin
     * dialog close listeners (500 ms) all share it, so a tap on one also holds off the others.
     */
    private long lastClickTime = 0;
    /**
     * True between onStop and onResume. The countdown and startGame check it, and abandon the room
     * instead of starting a game the user has left.
     */
    private boolean isStopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26 only, the extra style is applied to the theme before super.onCreate and
        // setContentView, so the views inflated afterwards already use it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            super.getTheme().applyStyle(R.style.Transparen11, true);
        }
        super.onCreate(savedInstanceState);

        // When the process id changed, checkPidChanged has already finished the task and started
        // Splash, so nothing else here may run.
        if (checkPidChanged()) return;

        setContentView(R.layout.activity_multiplayer_sub);

        // findViews fills the seat arrays that applyTypefaces and the handler use. initState
        // creates eventSender, loader, nsdHelper and actionButton, which setClickListeners and
        // every later step need, so this order must hold.
        setupStatusBar();
        findViews();

        setupHelpTutorial();
        initState();
        setClickListeners();
        applyTypefaces();

        // The handler must exist before savedHandler copies it, because savedHandler is the
        // instance cancelHandlerCallbacks clears.
        createMessageHandler();
        savedHandler = messageHandler;
        setupBottomSheet();
        // Registers this activity with ItemCatalog. onResume and initState repeat this so the
        // reference stays on the visible instance.
        ItemCatalog.activity = this;
        // After 1.5 s the help panel slides in, but only on the first visit. The flag is saved
        // right away, so later launches skip it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (!GamePreferences.isMpTutorialShown()) {
                    slidePanels(R.id.frmCreateOrJoin, R.id.lin_help, "How to connect");
                    GamePreferences.setMpTutorialShown(true);
                }
            }
        }, 1500L);
    }

    /**
     * Converts a size in reference pixels to screen pixels as screenWidth × value ÷
     * getAdjustedHeight(). It multiplies before the integer division to keep precision. With a
     * width of 1920 and an adjusted height of 1080, scaleWidth(49) = 94080 / 1080 = 87.
     */
    private int scaleWidth(int value) {
        return AppUtils.getInstance().screenWidth * value / AppUtils.getInstance().getAdjustedHeight();
    }

    /**
     * Works like scaleWidth but against a reference height of 719. With a screen height of 1080,
     * scaleHeight(350) = 378000 / 719 = 525 after truncation.
     */
    private int scaleHeight(int value) {
        return AppUtils.getInstance().screenHeight * value / 719;
    }

    /**
     * Read by the countdown callbacks and by startGame, which can run after onStop has set the
     * flag.
     */
    private boolean isStoppedState() {
        return isStopped;
    }

    /**
     * With terminate, it sends event 43 carrying this device's seat, so the host can relay the
     * close to everyone else. Otherwise it sends event 42 with "ed" false, which receivers treat
     * as a cancelled countdown; "ui" names the sender so the host skips it when relaying.
     */
    private void sendRoomEvent(boolean terminate) {
        if (terminate) {
            eventSender.send(43, SeatCounter.count);
        } else {
            try {
                JSONObject msg = new JSONObject();
                msg.put("ui", SeatCounter.count);
                msg.put("ed", false);
                eventSender.send(42, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs actionButton, which initState assigns. Plus and minus are routed to onClick here,
     * which has no branch for them, until setupOptionListeners gives them their own listeners.
     */
    private void setClickListeners() {
        findViewById(R.id.createroomBtn).setOnClickListener(this);
        findViewById(R.id.joinRoomBtn).setOnClickListener(this);
        findViewById(R.id.btnCreateRoomPopup1).setOnClickListener(this);
        actionButton.setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.img_minus).setOnClickListener(this);
        findViewById(R.id.img_plus).setOnClickListener(this);
    }

    /**
     * Relies on the arrays from findViews. The same typeface is also set on several of these views
     * inside findViews.
     */
    private void applyTypefaces() {
        ((TextView) findViewById(R.id.seekbarValue_tv)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.text_create_room1)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.text_create_room2)).setTypeface(AppUtils.typeface);
        // nameViews and chipViews have four entries each, so one index covers both.
        for (int i = 0; i < nameViews.length; i++) {
            nameViews[i].setTypeface(AppUtils.typeface);
            nameViews[i].setSelected(true);
            chipViews[i].setTypeface(AppUtils.typeface);
        }
        ((TextView) findViewById(R.id.btnCreateRoomPopup1)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.createroomBtn)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.joinRoomBtn)).setTypeface(AppUtils.typeface);
    }

    /**
     * Collects the seat views, then sizes every lobby view from reference dimensions through
     * scaleWidth. It ends by loading and showing this device's own seat.
     */
    private void findViews() {

        // Seat order matches players: entry 0 is this device and entries 1 to 3 are the other
        // seats. userFrames[0] is the edit-profile frame rather than a joinable seat.
        avatarViews = new ImageView[]{
                (ImageView) findViewById(R.id.user1iv),
                (ImageView) findViewById(R.id.user2iv),
                (ImageView) findViewById(R.id.user3iv),
                (ImageView) findViewById(R.id.user4iv)
        };
        userFrames = new FrameLayout[]{
                (FrameLayout) findViewById(R.id.frmEditProfile),
                (FrameLayout) findViewById(R.id.frmuser2),
                (FrameLayout) findViewById(R.id.frmuser3),
                (FrameLayout) findViewById(R.id.frmuser4)
        };

        coinViews = new ImageView[] {
                (ImageView) findViewById(R.id.img_coin_chip),
                (ImageView) findViewById(R.id.img_coin_chip2),
                (ImageView) findViewById(R.id.img_coin_chip3),
                (ImageView) findViewById(R.id.img_coin_chip4)
        };
        // One mark per non-local seat, so three entries where the other seat arrays have four.
        partnerMarks = new ImageView[] {
                (ImageView) findViewById(R.id.p1),
                (ImageView) findViewById(R.id.p2),
                (ImageView) findViewById(R.id.p3)
        };

        nameViews = new TextView[]{
                (TextView) findViewById(R.id.user1nametv),
                (TextView) findViewById(R.id.user2nametv),
                (TextView) findViewById(R.id.user3nametv),
                (TextView) findViewById(R.id.user4nametv)
        };
        chipViews = new TextView[]{
                (TextView) findViewById(R.id.user1Chipstv),
                (TextView) findViewById(R.id.user2Chipstv),
                (TextView) findViewById(R.id.user3Chipstv),
                (TextView) findViewById(R.id.user4Chipstv)
        };

        // Summary labels for the room panel. Most of them are sized again in the tv_value loop
        // further down.
        roomIdText = findViewById(R.id.tv_value_ri);
        bootValueText = findViewById(R.id.tv_value_bv);
        cardDealtValueText = findViewById(R.id.tv_value_cd);
        canastaValueText = findViewById(R.id.tv_value_cn);
        cardDrawnValueText = findViewById(R.id.tv_value_cdr);
        finalScoreValueText = findViewById(R.id.tv_value_fs);
        jokerValueText = findViewById(R.id.tv_value_jc);
        pileValueText = findViewById(R.id.tv_value_pile);
        ontoValueText = findViewById(R.id.tv_value_onto);
        //<!-- Header Area -->
        //========textMultiPLayer
        ((TextViewOutline) findViewById(R.id.textMultiPLayer)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(26));
        ((TextViewOutline) findViewById(R.id.textMultiPLayer)).setTypeface(AppUtils.typeface);

        //========btnClose
        int btnCloseWidth = scaleWidth(49);
        // Each block below sets up one view. It takes a height from scaleWidth, then derives width
        // and margins from that height by the reference design's ratio, so the proportions hold on
        // any screen.
        ConstraintLayout.LayoutParams btnClose = (ConstraintLayout.LayoutParams) findViewById(R.id.btnClose).getLayoutParams();
        btnClose.width = btnCloseWidth;
        btnClose.height = btnCloseWidth;

        //<!-- USer Info(Create And Join Room) -->
        ConstraintLayout.LayoutParams frmCreateOrJoin = (ConstraintLayout.LayoutParams) findViewById(R.id.frmCreateOrJoin).getLayoutParams();
        // Margins are given as left, top, right, bottom, each scaled from reference pixels.
        frmCreateOrJoin.setMargins(scaleWidth(20), scaleWidth(15), scaleWidth(20), scaleWidth(25));

        //========lin_create_room_txt
        int lin_create_room_txtHeight = scaleWidth(56);
        FrameLayout.LayoutParams lin_create_room_txt = (FrameLayout.LayoutParams) findViewById(R.id.lin_create_room_txt).getLayoutParams();
        lin_create_room_txt.height = lin_create_room_txtHeight;
        // Keeps the 583:56 reference shape. A height of 100 px gives a width of 58300 / 56 = 1041
        // px and, on the next line, a bottom margin of 12000 / 56 = 214 px.
        lin_create_room_txt.width = 583 * lin_create_room_txtHeight / 56;
        lin_create_room_txt.bottomMargin = 120 * lin_create_room_txtHeight / 56;


        //========text_create_room1
        ((TextView) findViewById(R.id.text_create_room1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(18));
        ((TextView) findViewById(R.id.text_create_room1)).setTypeface(AppUtils.typeface);

        //========text_create_room2
        ((TextView) findViewById(R.id.text_create_room2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(18));
        ((TextView) findViewById(R.id.text_create_room2)).setTypeface(AppUtils.typeface);

        //========createroomBtn
        int btnCreateRoomHeight = scaleWidth(72);
        FrameLayout.LayoutParams btnCreateRoom = (FrameLayout.LayoutParams) findViewById(R.id.createroomBtn).getLayoutParams();
        btnCreateRoom.height = btnCreateRoomHeight;
        btnCreateRoom.width = 228 * btnCreateRoomHeight / 72;
        // The create button keeps a bottom margin of 30/72 of its height, and the join button
        // below keeps a top margin of 50/72, which spaces the two buttons apart.
        btnCreateRoom.bottomMargin = 30 * btnCreateRoomHeight / 72;

        ((TextViewOutline) findViewById(R.id.createroomBtn)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(22));
        ((TextViewOutline) findViewById(R.id.createroomBtn)).setTypeface(AppUtils.typeface);

        //========joinRoomBtn
        int btnJoinRoomHeight = scaleWidth(72);
        FrameLayout.LayoutParams btnJoinRoom = (FrameLayout.LayoutParams) findViewById(R.id.joinRoomBtn).getLayoutParams();
        btnJoinRoom.height = btnJoinRoomHeight;
        btnJoinRoom.width = 228 * btnJoinRoomHeight / 72;
        btnJoinRoom.topMargin = 50 * btnJoinRoomHeight / 72;

        ((TextViewOutline) findViewById(R.id.joinRoomBtn)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(22));
        ((TextViewOutline) findViewById(R.id.joinRoomBtn)).setTypeface(AppUtils.typeface);
        //========txt_latest_version
        ((TextView) findViewById(R.id.txt_latest_version)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(18));
        ((TextView) findViewById(R.id.txt_latest_version)).setTypeface(AppUtils.typeface);

        //========btn_share
        int btn_shareHeight = scaleWidth(63);
        FrameLayout.LayoutParams btn_share = (FrameLayout.LayoutParams) findViewById(R.id.btn_share).getLayoutParams();
        btn_share.height = btn_shareHeight;
        // Share and help buttons keep a 59:63 shape, so a 63 px height gives 59 px.
        btn_share.width = 59 * btn_shareHeight / 63;

        //========btn_help
        int btn_helpHeight = scaleWidth(63);
        FrameLayout.LayoutParams btn_help = (FrameLayout.LayoutParams) findViewById(R.id.btn_help).getLayoutParams();
        btn_help.height = btn_helpHeight;
        btn_help.width = 59 * btn_helpHeight / 63;

        //<!-- Create Room Area -->
        //========frmCreateRoom
        ConstraintLayout.LayoutParams frmCreateRoom = (ConstraintLayout.LayoutParams) findViewById(R.id.frmCreateRoom).getLayoutParams();
        frmCreateRoom.setMargins(scaleWidth(20), scaleWidth(10), scaleWidth(20), scaleWidth(15));

        //========lin_bet_value
        int lin_bet_valueHeight = scaleWidth(30);
        LinearLayout.LayoutParams lin_bet_value = (LinearLayout.LayoutParams) findViewById(R.id.lin_bet_value).getLayoutParams();
        lin_bet_value.height = lin_bet_valueHeight;
        lin_bet_value.width = 151 * lin_bet_valueHeight / 30;

        //========tv_bet
        ((TextView) findViewById(R.id.tv_bet)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(17));
        ((TextView) findViewById(R.id.tv_bet)).setTypeface(AppUtils.typeface);

        //========img_bet_coin
        int img_bet_coinHeight = scaleWidth(20);
        LinearLayout.LayoutParams img_bet_coin = (LinearLayout.LayoutParams) findViewById(R.id.img_bet_coin).getLayoutParams();
        img_bet_coin.width = img_bet_coinHeight;
        img_bet_coin.height = img_bet_coinHeight;
        img_bet_coin.rightMargin = 3 * img_bet_coinHeight / 20;

        //========seekbarValue_tv
        ((TextView) findViewById(R.id.seekbarValue_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(17));
        ((TextView) findViewById(R.id.seekbarValue_tv)).setTypeface(AppUtils.typeface);

        //========seekbarValue_tv
        ((TextView) findViewById(R.id.seekbarValue_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(17));


        // The label starts at the first stake, matching sliderIndex 0 and the seekbar's starting
        // progress.
        bootValueText.setText(" " + AppUtils.formatCompact(true, 100));
        sliderIndex = 0;

        //========seekbar_multi
        int seekbarMultHeight = scaleWidth(40);
        LinearLayout.LayoutParams seekbarMult = (LinearLayout.LayoutParams) findViewById(R.id.seekbar_multi).getLayoutParams();
        seekbarMult.height = seekbarMultHeight;
        seekbarMult.width = 341 * seekbarMultHeight / 40;
        // Both margins get the same value, 5/40 of the height, which is 10 px for an 80 px
        // seekbar.
        seekbarMult.topMargin = seekbarMult.bottomMargin = 5 * seekbarMultHeight / 40;

        findViewById(R.id.seekbar_multi).setPadding(scaleWidth(5), scaleWidth(5), scaleWidth(5), scaleWidth(5));
        // The thumb is scaled to 35 reference pixels only when a screen width is known. With a
        // width of 0, scaleWidth would give 0, which createScaledBitmap rejects, so the unscaled
        // resource is used instead.
        Bitmap bitmapSeek = BitmapFactory.decodeResource(getResources(), R.drawable.slider_button);

        if (AppUtils.getInstance().screenWidth > 0)
            bitmapSeek = Bitmap.createScaledBitmap(bitmapSeek, scaleWidth(35), scaleWidth(35), true);
        ((SeekBar) findViewById(R.id.seekbar_multi)).setThumb(new BitmapDrawable(getResources(), bitmapSeek));

        //<!-- Setting 1 -->
        //========lin_setting1
        int lin_setting1Height = scaleWidth(130);
        LinearLayout.LayoutParams lin_setting1 = (LinearLayout.LayoutParams) findViewById(R.id.lin_setting1).getLayoutParams();
        lin_setting1.height = lin_setting1Height;
        lin_setting1.width = 751 * lin_setting1Height / 130;
        // The options row keeps a 751:130 shape. The room rows in showRoomList use the same ratio,
        // so listed rooms line up with the settings panel.
        lin_setting1.bottomMargin = 10 * lin_setting1Height / 130;

        //========tv_card_dealt
        LinearLayout.LayoutParams tv_card_dealt = (LinearLayout.LayoutParams) findViewById(R.id.tv_card_dealt).getLayoutParams();
        tv_card_dealt.leftMargin = tv_card_dealt.rightMargin = scaleWidth(40);
        ((TextView) findViewById(R.id.tv_card_dealt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(20));
        ((TextView) findViewById(R.id.tv_card_dealt)).setTypeface(AppUtils.typeface);

        //========tv_card_dealt_inner
        cardDealtText = findViewById(R.id.tv_card_dealt_inner);

        int tv_card_dealt_innerHeight = scaleWidth(35);
        FrameLayout.LayoutParams tv_card_dealt_inner = (FrameLayout.LayoutParams) findViewById(R.id.tv_card_dealt_inner).getLayoutParams();
        tv_card_dealt_inner.height = tv_card_dealt_innerHeight;
        tv_card_dealt_inner.width = 104 * tv_card_dealt_innerHeight / 35;

        ((TextView) findViewById(R.id.tv_card_dealt_inner)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(15));
        ((TextView) findViewById(R.id.tv_card_dealt_inner)).setTypeface(AppUtils.typeface);

        //========img_minus
        int img_minusHeight = scaleWidth(42);
        FrameLayout.LayoutParams img_minus = (FrameLayout.LayoutParams) findViewById(R.id.img_minus).getLayoutParams();
        img_minus.height = img_minusHeight;
        img_minus.width = 38 * img_minusHeight / 42;
        // The minus image sits left of the count, with a right margin of 48/42 of its height. Plus
        // mirrors it with a left margin.
        img_minus.rightMargin = 48 * img_minusHeight / 42;

        //========img_plus
        int img_plusHeight = scaleWidth(42);
        FrameLayout.LayoutParams img_plus = (FrameLayout.LayoutParams) findViewById(R.id.img_plus).getLayoutParams();
        img_plus.height = img_plusHeight;
        img_plus.width = 38 * img_plusHeight / 42;
        img_plus.leftMargin = 48 * img_plusHeight / 42;

        //========tv_canasta_needed
        LinearLayout.LayoutParams tv_canasta_needed = (LinearLayout.LayoutParams) findViewById(R.id.tv_canasta_needed).getLayoutParams();
        tv_canasta_needed.leftMargin = tv_canasta_needed.rightMargin = scaleWidth(40);
        ((TextView) findViewById(R.id.tv_canasta_needed)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(20));
        ((TextView) findViewById(R.id.tv_canasta_needed)).setTypeface(AppUtils.typeface);

        //========frm_cn_first
        int frm_cn_firstHeight = scaleWidth(25);
        LinearLayout.LayoutParams frm_cn_first = (LinearLayout.LayoutParams) findViewById(R.id.frm_cn_first).getLayoutParams();
        frm_cn_first.height = frm_cn_firstHeight;
        frm_cn_first.width = 108 * frm_cn_firstHeight / 25;
        // The first option frame in each pair has a bottom margin and the second a top margin,
        // both 4/25 of the frame height, which opens a gap between them.
        frm_cn_first.bottomMargin = 4 * frm_cn_firstHeight / 25;

        //========img_cn_first
        int img_cn_firstHeight = scaleWidth(22);
        FrameLayout.LayoutParams img_cn_first = (FrameLayout.LayoutParams) findViewById(R.id.img_cn_first).getLayoutParams();
        img_cn_first.width = img_cn_firstHeight;
        img_cn_first.height = img_cn_firstHeight;
        img_cn_first.leftMargin = 2 * img_cn_firstHeight / 22;
        img_cn_first.bottomMargin = 1 * img_cn_firstHeight / 22;

        //========tv_cn_first
        FrameLayout.LayoutParams tv_cn_first = (FrameLayout.LayoutParams) findViewById(R.id.tv_cn_first).getLayoutParams();
        tv_cn_first.leftMargin = scaleWidth(7);

        ((TextView) findViewById(R.id.tv_cn_first)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
        ((TextView) findViewById(R.id.tv_cn_first)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tv_cn_first)).setPadding(scaleWidth(2), scaleWidth(2), scaleWidth(2), scaleWidth(2));

        //========frm_cn_second
        int frm_cn_secondHeight = scaleWidth(25);
        LinearLayout.LayoutParams frm_cn_second = (LinearLayout.LayoutParams) findViewById(R.id.frm_cn_second).getLayoutParams();
        frm_cn_second.height = frm_cn_secondHeight;
        frm_cn_second.width = 108 * frm_cn_secondHeight / 25;
        frm_cn_second.topMargin = 4 * frm_cn_secondHeight / 25;

        //========img_cn_second
        int img_cn_secondHeight = scaleWidth(22);
        FrameLayout.LayoutParams img_cn_second = (FrameLayout.LayoutParams) findViewById(R.id.img_cn_second).getLayoutParams();
        img_cn_second.width = img_cn_secondHeight;
        img_cn_second.height = img_cn_secondHeight;
        img_cn_second.leftMargin = 2 * img_cn_secondHeight / 22;
        img_cn_second.bottomMargin = 1 * img_cn_secondHeight / 22;

        //========tv_cn_second
        FrameLayout.LayoutParams tv_cn_second = (FrameLayout.LayoutParams) findViewById(R.id.tv_cn_second).getLayoutParams();
        tv_cn_second.leftMargin = scaleWidth(7);

        ((TextView) findViewById(R.id.tv_cn_second)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
        ((TextView) findViewById(R.id.tv_cn_second)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tv_cn_second)).setPadding(scaleWidth(2), scaleWidth(2), scaleWidth(2), scaleWidth(2));

        //========tv_cards_drawn
        LinearLayout.LayoutParams tv_cards_drawn = (LinearLayout.LayoutParams) findViewById(R.id.tv_cards_drawn).getLayoutParams();
        tv_cards_drawn.leftMargin = tv_cards_drawn.rightMargin = scaleWidth(40);
        ((TextView) findViewById(R.id.tv_cards_drawn)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(20));
        ((TextView) findViewById(R.id.tv_cards_drawn)).setTypeface(AppUtils.typeface);

        //========frm_cd_first
        int frm_cd_firstHeight = scaleWidth(25);
        LinearLayout.LayoutParams frm_cd_first = (LinearLayout.LayoutParams) findViewById(R.id.frm_cd_first).getLayoutParams();
        frm_cd_first.height = frm_cd_firstHeight;
        frm_cd_first.width = 108 * frm_cd_firstHeight / 25;
        frm_cd_first.bottomMargin = 4 * frm_cd_firstHeight / 25;

        //========img_cd_first
        int img_cd_firstHeight = scaleWidth(22);
        FrameLayout.LayoutParams img_cd_first = (FrameLayout.LayoutParams) findViewById(R.id.img_cd_first).getLayoutParams();
        img_cd_first.width = img_cd_firstHeight;
        img_cd_first.height = img_cd_firstHeight;
        img_cd_first.leftMargin = 2 * img_cd_firstHeight / 22;
        img_cd_first.bottomMargin = 1 * img_cd_firstHeight / 22;

        //========tv_cd_first
        FrameLayout.LayoutParams tv_cd_first = (FrameLayout.LayoutParams) findViewById(R.id.tv_cd_first).getLayoutParams();
        tv_cd_first.leftMargin = scaleWidth(7);

        ((TextView) findViewById(R.id.tv_cd_first)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
        ((TextView) findViewById(R.id.tv_cd_first)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tv_cd_first)).setPadding(scaleWidth(2), scaleWidth(2), scaleWidth(2), scaleWidth(2));

        //========frm_cd_second
        int frm_cd_secondHeight = scaleWidth(25);
        LinearLayout.LayoutParams frm_cd_second = (LinearLayout.LayoutParams) findViewById(R.id.frm_cd_second).getLayoutParams();
        frm_cd_second.height = frm_cd_secondHeight;
        frm_cd_second.width = 108 * frm_cd_secondHeight / 25;
        frm_cd_second.topMargin = 4 * frm_cd_secondHeight / 25;

        //========img_cd_second
        int img_cd_secondHeight = scaleWidth(22);
        FrameLayout.LayoutParams img_cd_second = (FrameLayout.LayoutParams) findViewById(R.id.img_cd_second).getLayoutParams();
        img_cd_second.width = img_cd_secondHeight;
        img_cd_second.height = img_cd_secondHeight;
        img_cd_second.leftMargin = 2 * img_cd_secondHeight / 22;
        img_cd_second.bottomMargin = 1 * img_cd_secondHeight / 22;

        //========tv_cd_second
        FrameLayout.LayoutParams tv_cd_second = (FrameLayout.LayoutParams) findViewById(R.id.tv_cd_second).getLayoutParams();
        tv_cd_second.leftMargin = scaleWidth(7);

        ((TextView) findViewById(R.id.tv_cd_second)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
        ((TextView) findViewById(R.id.tv_cd_second)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tv_cd_second)).setPadding(scaleWidth(2), scaleWidth(2), scaleWidth(2), scaleWidth(2));

        //========tv_final_score
        LinearLayout.LayoutParams tv_final_score = (LinearLayout.LayoutParams) findViewById(R.id.tv_final_score).getLayoutParams();
        tv_final_score.leftMargin = tv_final_score.rightMargin = scaleWidth(40);
        ((TextView) findViewById(R.id.tv_final_score)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(20));
        ((TextView) findViewById(R.id.tv_final_score)).setTypeface(AppUtils.typeface);

        //========frm_fs_first
        int frm_fs_firstHeight = scaleWidth(25);
        LinearLayout.LayoutParams frm_fs_first = (LinearLayout.LayoutParams) findViewById(R.id.frm_fs_first).getLayoutParams();
        frm_fs_first.height = frm_fs_firstHeight;
        frm_fs_first.width = 108 * frm_fs_firstHeight / 25;
        frm_fs_first.bottomMargin = 5 * frm_fs_firstHeight / 25;

        //========img_fs_first
        int img_fs_firstHeight = scaleWidth(22);
        FrameLayout.LayoutParams img_fs_first = (FrameLayout.LayoutParams) findViewById(R.id.img_fs_first).getLayoutParams();
        img_fs_first.width = img_fs_firstHeight;
        img_fs_first.height = img_fs_firstHeight;
        img_fs_first.leftMargin = 2 * img_fs_firstHeight / 22;
        img_fs_first.bottomMargin = 1 * img_fs_firstHeight / 22;

        //========tv_fs_first
        FrameLayout.LayoutParams tv_fs_first = (FrameLayout.LayoutParams) findViewById(R.id.tv_fs_first).getLayoutParams();
        tv_fs_first.leftMargin = scaleWidth(7);

        ((TextView) findViewById(R.id.tv_fs_first)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
        ((TextView) findViewById(R.id.tv_fs_first)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tv_fs_first)).setPadding(scaleWidth(2), scaleWidth(2), scaleWidth(2), scaleWidth(2));

        //========frm_fs_second
        int frm_fs_secondHeight = scaleWidth(25);
        LinearLayout.LayoutParams frm_fs_second = (LinearLayout.LayoutParams) findViewById(R.id.frm_fs_second).getLayoutParams();
        frm_fs_second.height = frm_fs_secondHeight;
        frm_fs_second.width = 108 * frm_fs_secondHeight / 25;
        frm_fs_second.topMargin = 4 * frm_fs_secondHeight / 25;

        //========img_fs_second
        int img_fs_secondHeight = scaleWidth(22);
        FrameLayout.LayoutParams img_fs_second = (FrameLayout.LayoutParams) findViewById(R.id.img_fs_second).getLayoutParams();
        img_fs_second.width = img_fs_secondHeight;
        img_fs_second.height = img_fs_secondHeight;
        img_fs_second.leftMargin = 2 * img_fs_secondHeight / 22;
        img_fs_second.bottomMargin = 1 * img_fs_secondHeight / 22;

        //========tv_fs_second
        FrameLayout.LayoutParams tv_fs_second = (FrameLayout.LayoutParams) findViewById(R.id.tv_fs_second).getLayoutParams();
        tv_fs_second.leftMargin = scaleWidth(7);

        ((TextView) findViewById(R.id.tv_fs_second)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
        ((TextView) findViewById(R.id.tv_fs_second)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tv_fs_second)).setPadding(scaleWidth(2), scaleWidth(2), scaleWidth(2), scaleWidth(2));

        //<!-- Setting 2 -->
        //========lin_setting2
        int lin_setting2Height = scaleWidth(66);
        LinearLayout.LayoutParams lin_setting2 = (LinearLayout.LayoutParams) findViewById(R.id.lin_setting2).getLayoutParams();
        lin_setting2.height = lin_setting2Height;
        lin_setting2.width = 720 * lin_setting2Height / 66;
        lin_setting2.bottomMargin = 10 * lin_setting2Height / 66;

        //========tv_joker_canasta
        ((TextView) findViewById(R.id.tv_joker_canasta)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
        ((TextView) findViewById(R.id.tv_joker_canasta)).setTypeface(AppUtils.typeface);

        //========tv_pile_always_frozen
        ((TextView) findViewById(R.id.tv_pile_always_frozen)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
        ((TextView) findViewById(R.id.tv_pile_always_frozen)).setTypeface(AppUtils.typeface);

        //========tv_onto_canasta
        ((TextView) findViewById(R.id.tv_onto_canasta)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(12));
        ((TextView) findViewById(R.id.tv_onto_canasta)).setTypeface(AppUtils.typeface);

        //========checkbox_joker
        int checkbox_jokerHeight = scaleWidth(25);
        LinearLayout.LayoutParams checkbox_joker = (LinearLayout.LayoutParams) findViewById(R.id.checkbox_joker).getLayoutParams();
        checkbox_joker.height = checkbox_jokerHeight;
        checkbox_joker.width = 94 * checkbox_jokerHeight / 25;
        checkbox_joker.topMargin = 5 * checkbox_jokerHeight / 25;

        //========checkbox_pile
        int checkbox_pileHeight = scaleWidth(25);
        LinearLayout.LayoutParams checkbox_pile = (LinearLayout.LayoutParams) findViewById(R.id.checkbox_pile).getLayoutParams();
        checkbox_pile.height = checkbox_pileHeight;
        checkbox_pile.width = 94 * checkbox_pileHeight / 25;
        checkbox_pile.topMargin = 5 * checkbox_pileHeight / 25;

        //========checkbox_onto_canasta
        int checkbox_onto_canastaHeight = scaleWidth(25);
        LinearLayout.LayoutParams checkbox_onto_canasta = (LinearLayout.LayoutParams) findViewById(R.id.checkbox_onto_canasta).getLayoutParams();
        checkbox_onto_canasta.height = checkbox_onto_canastaHeight;
        checkbox_onto_canasta.width = 94 * checkbox_onto_canastaHeight / 25;
        checkbox_onto_canasta.topMargin = 5 * checkbox_onto_canastaHeight / 25;

        //========btnCreateRoomPopup1
        int btnCreateRoomPopup1Height = scaleWidth(42);
        LinearLayout.LayoutParams btnCreateRoomPopup1 = (LinearLayout.LayoutParams) findViewById(R.id.btnCreateRoomPopup1).getLayoutParams();
        btnCreateRoomPopup1.height = btnCreateRoomPopup1Height;
        btnCreateRoomPopup1.width = 116 * btnCreateRoomPopup1Height / 42;

        ((TextView) findViewById(R.id.btnCreateRoomPopup1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(18));
        ((TextView) findViewById(R.id.btnCreateRoomPopup1)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.btnCreateRoomPopup1)).setPadding(0, 0, 0, scaleWidth(3));
        //<!-- Create Room2 Area -->
        //========frmCreateRoom2
        ConstraintLayout.LayoutParams frmCreateRoom2 = (ConstraintLayout.LayoutParams) findViewById(R.id.frmCreateRoom2).getLayoutParams();
        // Only vertical margins here, so the room panel spans the full width.
        frmCreateRoom2.setMargins(0, scaleWidth(10), 0, scaleWidth(15));

        //========lin_create_or_join_bg
        int lin_create_or_join_bgHeight = scaleWidth(140);
        LinearLayout.LayoutParams lin_create_or_join_bg = (LinearLayout.LayoutParams) findViewById(R.id.lin_create_or_join_bg).getLayoutParams();
        lin_create_or_join_bg.height = lin_create_or_join_bgHeight;
        // The room header keeps an 813:140 shape.
        lin_create_or_join_bg.width = 813 * lin_create_or_join_bgHeight / 140;
        lin_create_or_join_bg.bottomMargin = 10 * lin_create_or_join_bgHeight / 140;

        //========tv_room_id2,tv_boot_value2,tv_card_dealt2,tv_canasta_needed2,tv_cards_drawn2,tv_final_score2,tv_joker_canasta2
        TextView[] tv_2 = new TextView[]{
                (TextView) findViewById(R.id.tv_room_id2),
                (TextView) findViewById(R.id.tv_boot_value2),
                (TextView) findViewById(R.id.tv_card_dealt2),
                (TextView) findViewById(R.id.tv_canasta_needed2),
                (TextView) findViewById(R.id.tv_cards_drawn2),
                (TextView) findViewById(R.id.tv_final_score2),
                (TextView) findViewById(R.id.tv_joker_canasta2)
        };
        // The loop counts match the array sizes: seven labels here, then two and eight in the
        // loops below.
        for (int i = 0; i < 7; i++) {
            int mar = scaleWidth(5);
            LinearLayout.LayoutParams tv = (LinearLayout.LayoutParams) tv_2[i].getLayoutParams();
            tv.setMargins(mar, mar, mar, mar);
            tv_2[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
            tv_2[i].setTypeface(AppUtils.typeface);
        }

        //========tv_pile_always_frozen2,tv_onto_canasta2
        TextView[] tv_pile_always_frozen = new TextView[]{
                (TextView) findViewById(R.id.tv_pile_always_frozen2),
                (TextView) findViewById(R.id.tv_onto_canasta2)
        };
        for (int i = 0; i < 2; i++) {
            int mar = scaleWidth(2);
            LinearLayout.LayoutParams tv = (LinearLayout.LayoutParams) tv_pile_always_frozen[i].getLayoutParams();
            tv.setMargins(mar, mar, mar, mar);
            tv_pile_always_frozen[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(12));
            tv_pile_always_frozen[i].setTypeface(AppUtils.typeface);
        }

        //========tv_value_ri,tv_value_cd,tv_value_cn,tv_value_cdr,tv_value_fs,tv_value_jc,tv_value_pile,tv_value_onto,
        TextView[] tv_value = new TextView[]{
                (TextView) findViewById(R.id.tv_value_ri),
                (TextView) findViewById(R.id.tv_value_cd),
                (TextView) findViewById(R.id.tv_value_cn),
                (TextView) findViewById(R.id.tv_value_cdr),
                (TextView) findViewById(R.id.tv_value_fs),
                (TextView) findViewById(R.id.tv_value_jc),
                (TextView) findViewById(R.id.tv_value_pile),
                (TextView) findViewById(R.id.tv_value_onto)
        };
        for (int i = 0; i < 8; i++) {
            int mar = scaleWidth(5);
            LinearLayout.LayoutParams tv = (LinearLayout.LayoutParams) tv_value[i].getLayoutParams();
            tv.setMargins(mar, mar, mar, mar);
            tv_value[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
            tv_value[i].setTypeface(AppUtils.typeface);
        }

        //========tv_value_bv
        ((TextView) findViewById(R.id.tv_value_bv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
        ((TextView) findViewById(R.id.tv_value_bv)).setTypeface(AppUtils.typeface);
        //========img_bet_coin2
        int img_bet_coin2Height = scaleWidth(16);
        LinearLayout.LayoutParams img_bet_coin2 = (LinearLayout.LayoutParams) findViewById(R.id.img_bet_coin2).getLayoutParams();
        img_bet_coin2.width = img_bet_coin2Height;
        img_bet_coin2.height = img_bet_coin2Height;
        img_bet_coin2.rightMargin = 3 * img_bet_coin2Height / 16;

        //========tv_select_your_partner
        LinearLayout.LayoutParams tv_select_your_partner = (LinearLayout.LayoutParams) findViewById(R.id.tv_select_your_partner).getLayoutParams();
        tv_select_your_partner.leftMargin = scaleWidth(65);
        tv_select_your_partner.bottomMargin = scaleWidth(2);
        ((TextView) findViewById(R.id.tv_select_your_partner)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(12));
        ((TextView) findViewById(R.id.tv_select_your_partner)).setTypeface(AppUtils.typeface);

        //========lin_Users
        LinearLayout.LayoutParams lin_Users = (LinearLayout.LayoutParams) findViewById(R.id.lin_Users).getLayoutParams();
        lin_Users.bottomMargin = scaleWidth(10);

        //user1 details
        //========frmuser1
        int frmuser1Height = scaleWidth(120);
        LinearLayout.LayoutParams frmuser1 = (LinearLayout.LayoutParams) findViewById(R.id.frmuser1).getLayoutParams();
        frmuser1.height = frmuser1Height;
        frmuser1.width = 95 * frmuser1Height / 120;

        //========frmEditProfile
        int frmEditProfileHeight = scaleWidth(95);
        FrameLayout.LayoutParams frmEditProfile = (FrameLayout.LayoutParams) findViewById(R.id.frmEditProfile).getLayoutParams();
        frmEditProfile.height = frmEditProfileHeight;
        frmEditProfile.width = 79 * frmEditProfileHeight / 95;
        frmEditProfile.topMargin = 5 * frmEditProfileHeight / 95;

        //========user1iv
        int user1ivHeight = scaleWidth(42);
        FrameLayout.LayoutParams user1iv = (FrameLayout.LayoutParams) findViewById(R.id.user1iv).getLayoutParams();
        user1iv.width = user1ivHeight;
        user1iv.height = user1ivHeight;
        user1iv.topMargin = 8 * user1ivHeight / 42;

        //========user1nametv
        int user1nametvHeight = scaleWidth(20);
        FrameLayout.LayoutParams user1nametv = (FrameLayout.LayoutParams) findViewById(R.id.user1nametv).getLayoutParams();
        user1nametv.height = user1nametvHeight;
        user1nametv.topMargin = 2 * user1nametvHeight / 20;
        user1nametv.rightMargin = user1nametv.leftMargin = 5 * user1nametvHeight / 20;
        ((TextView) findViewById(R.id.user1nametv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(12));
        ((TextView) findViewById(R.id.user1nametv)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.user1nametv)).setPadding(0, 0, 0, scaleWidth(3));
        ((TextView) findViewById(R.id.user1nametv)).setSelected(true);
        //========lin_amount
        int lin_amountHeight = scaleWidth(18);
        FrameLayout.LayoutParams lin_amount = (FrameLayout.LayoutParams) findViewById(R.id.lin_amount).getLayoutParams();
        lin_amount.height = lin_amountHeight;
        lin_amount.width = 79 * lin_amountHeight / 18;

        //========img_coin_chip
        int img_coin_chipHeight = scaleWidth(12);
        LinearLayout.LayoutParams img_coin_chip = (LinearLayout.LayoutParams) findViewById(R.id.img_coin_chip).getLayoutParams();
        img_coin_chip.width = img_coin_chipHeight;
        img_coin_chip.height = img_coin_chipHeight;
        img_coin_chip.rightMargin = 3 * img_coin_chipHeight / 12;

        //========user1Chipstv
        ((TextView) findViewById(R.id.user1Chipstv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(15));
        ((TextView) findViewById(R.id.user1Chipstv)).setTypeface(AppUtils.typeface);

        //========spartaer
        int spartaerHeight = scaleWidth(85);
        LinearLayout.LayoutParams spartaer = (LinearLayout.LayoutParams) findViewById(R.id.spartaer).getLayoutParams();
        spartaer.height = spartaerHeight;
        spartaer.width = 15 * spartaerHeight / 85;
        // Separator between this device's seat and the partner area, 15/85 as wide as it is tall,
        // with equal side margins.
        spartaer.rightMargin = spartaer.leftMargin = 10 * spartaerHeight / 85;

        //frmuser2
        //========lin_select_partener_bg
        int lin_select_partener_bgHeight = scaleWidth(120);
        LinearLayout.LayoutParams lin_select_partener_bg = (LinearLayout.LayoutParams) findViewById(R.id.lin_select_partener_bg).getLayoutParams();
        lin_select_partener_bg.height = lin_select_partener_bgHeight;
        lin_select_partener_bg.width = 265 * lin_select_partener_bgHeight / 120;
        //========frmuser2
        int frmuser2Height = scaleWidth(95);
        FrameLayout.LayoutParams frmuser2 = (FrameLayout.LayoutParams) findViewById(R.id.frmuser2).getLayoutParams();
        frmuser2.height = frmuser2Height;
        frmuser2.width = 79 * frmuser2Height / 95;
        frmuser2.topMargin = 5 * frmuser2Height / 95;
        // Seat 2 gets a left margin and seat 4 a right margin, both 3/95 of the frame height, so
        // the three frames sit inside their background.
        frmuser2.leftMargin = 3 * frmuser2Height / 95;

        //========user2iv
        int user2ivHeight = scaleWidth(42);
        FrameLayout.LayoutParams user2iv = (FrameLayout.LayoutParams) findViewById(R.id.user2iv).getLayoutParams();
        user2iv.width = user2ivHeight;
        user2iv.height = user2ivHeight;
        user2iv.topMargin = 8 * user2ivHeight / 42;

        //========user2nametv
        int user2nametvHeight = scaleWidth(20);
        FrameLayout.LayoutParams user2nametv = (FrameLayout.LayoutParams) findViewById(R.id.user2nametv).getLayoutParams();
        user2nametv.height = user2nametvHeight;
        user2nametv.topMargin = 2 * user2nametvHeight / 20;
        user2nametv.rightMargin = user2nametv.leftMargin = 5 * user2nametvHeight / 20;
        ((TextView) findViewById(R.id.user2nametv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(12));
        ((TextView) findViewById(R.id.user2nametv)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.user2nametv)).setPadding(0, 0, 0, scaleWidth(3));
        ((TextView) findViewById(R.id.user2nametv)).setSelected(true);
        //========p1
        int p1Height = scaleWidth(19);
        FrameLayout.LayoutParams p1 = (FrameLayout.LayoutParams) findViewById(R.id.p1).getLayoutParams();
        p1.width = p1Height;
        p1.height = p1Height;
        // Partner marks sit 20/19 of their size below the frame top, with a small right margin.
        p1.topMargin = 20 * p1Height / 19;
        p1.rightMargin = 5 * p1Height / 19;

        //========linear_amount2
        int linear_amount2Height = scaleWidth(18);
        FrameLayout.LayoutParams linear_amount2 = (FrameLayout.LayoutParams) findViewById(R.id.linear_amount2).getLayoutParams();
        linear_amount2.height = linear_amount2Height;
        linear_amount2.width = 79 * linear_amount2Height / 18;
        linear_amount2.leftMargin = 3 * linear_amount2Height / 18;

        //========img_coin_chip2
        int img_coin_chip2Height = scaleWidth(12);
        LinearLayout.LayoutParams img_coin_chip2 = (LinearLayout.LayoutParams) findViewById(R.id.img_coin_chip2).getLayoutParams();
        img_coin_chip2.width = img_coin_chip2Height;
        img_coin_chip2.height = img_coin_chip2Height;
        img_coin_chip2.rightMargin = 3 * img_coin_chip2Height / 12;

        //========user2Chipstv
        ((TextView) findViewById(R.id.user2Chipstv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(15));
        ((TextView) findViewById(R.id.user2Chipstv)).setTypeface(AppUtils.typeface);

        //frmuser3
        //========frmuser3
        int frmuser3Height = scaleWidth(95);
        FrameLayout.LayoutParams frmuser3 = (FrameLayout.LayoutParams) findViewById(R.id.frmuser3).getLayoutParams();
        frmuser3.height = frmuser3Height;
        frmuser3.width = 79 * frmuser3Height / 95;
        frmuser3.topMargin = 5 * frmuser3Height / 95;

        //========user3iv
        int user3ivHeight = scaleWidth(42);
        FrameLayout.LayoutParams user3iv = (FrameLayout.LayoutParams) findViewById(R.id.user3iv).getLayoutParams();
        user3iv.width = user3ivHeight;
        user3iv.height = user3ivHeight;
        user3iv.topMargin = 8 * user3ivHeight / 42;

        //======== user3nametv
        int user3nametvHeight = scaleWidth(20);
        FrameLayout.LayoutParams user3nametv = (FrameLayout.LayoutParams) findViewById(R.id.user3nametv).getLayoutParams();
        user3nametv.height = user3nametvHeight;
        user3nametv.topMargin = 2 * user3nametvHeight / 20;
        user3nametv.rightMargin = user3nametv.leftMargin = 5 * user3nametvHeight / 20;
        ((TextView) findViewById(R.id.user3nametv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(12));
        ((TextView) findViewById(R.id.user3nametv)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.user3nametv)).setPadding(0, 0, 0, scaleWidth(3));
        ((TextView) findViewById(R.id.user3nametv)).setSelected(true);
        //========p2
        int p2Height = scaleWidth(19);
        FrameLayout.LayoutParams p2 = (FrameLayout.LayoutParams) findViewById(R.id.p2).getLayoutParams();
        p2.width = p2Height;
        p2.height = p2Height;
        p2.topMargin = 20 * p2Height / 19;
        p2.rightMargin = 5 * p2Height / 19;


        //========linear_amount3
        int linear_amount3Height = scaleWidth(18);
        FrameLayout.LayoutParams linear_amount3 = (FrameLayout.LayoutParams) findViewById(R.id.linear_amount3).getLayoutParams();
        linear_amount3.height = linear_amount3Height;
        linear_amount3.width = 79 * linear_amount3Height / 18;


        //========img_coin_chip3
        int img_coin_chip3Height = scaleWidth(12);
        LinearLayout.LayoutParams img_coin_chip3 = (LinearLayout.LayoutParams) findViewById(R.id.img_coin_chip3).getLayoutParams();
        img_coin_chip3.width = img_coin_chip3Height;
        img_coin_chip3.height = img_coin_chip3Height;
        img_coin_chip3.rightMargin = 3 * img_coin_chip3Height / 12;

        //========user3Chipstv
        ((TextView) findViewById(R.id.user3Chipstv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(15));
        ((TextView) findViewById(R.id.user3Chipstv)).setTypeface(AppUtils.typeface);

        //frmuser4
        //========frmuser4
        int frmuser4Height = scaleWidth(95);
        FrameLayout.LayoutParams frmuser4 = (FrameLayout.LayoutParams) findViewById(R.id.frmuser4).getLayoutParams();
        frmuser4.height = frmuser4Height;
        frmuser4.width = 79 * frmuser4Height / 95;
        frmuser4.topMargin = 5 * frmuser4Height / 95;
        frmuser4.rightMargin = 3 * frmuser4Height / 95;

        //========user4iv
        int user4ivHeight = scaleWidth(42);
        FrameLayout.LayoutParams user4iv = (FrameLayout.LayoutParams) findViewById(R.id.user4iv).getLayoutParams();
        user4iv.width = user4ivHeight;
        user4iv.height = user4ivHeight;
        user4iv.topMargin = 8 * user4ivHeight / 42;

        //========user4nametv
        int user4nametvHeight = scaleWidth(20);
        FrameLayout.LayoutParams user4nametv = (FrameLayout.LayoutParams) findViewById(R.id.user4nametv).getLayoutParams();
        user4nametv.height = user4nametvHeight;
        user4nametv.topMargin = 2 * user4nametvHeight / 20;
        user4nametv.rightMargin = user4nametv.leftMargin = 5 * user4nametvHeight / 20;
        ((TextView) findViewById(R.id.user4nametv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(12));
        ((TextView) findViewById(R.id.user4nametv)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.user4nametv)).setPadding(0, 0, 0, scaleWidth(3));
        ((TextView) findViewById(R.id.user4nametv)).setSelected(true);
        //========p3
        int p3Height = scaleWidth(19);
        FrameLayout.LayoutParams p3 = (FrameLayout.LayoutParams) findViewById(R.id.p3).getLayoutParams();
        p3.width = p3Height;
        p3.height = p3Height;
        p3.topMargin = 20 * p3Height / 19;
        p3.rightMargin = 5 * p3Height / 19;

        //========linear_amount4
        int linear_amount4Height = scaleWidth(18);
        FrameLayout.LayoutParams linear_amount4 = (FrameLayout.LayoutParams) findViewById(R.id.linear_amount4).getLayoutParams();
        linear_amount4.height = linear_amount4Height;
        linear_amount4.width = 79 * linear_amount4Height / 18;
        linear_amount4.rightMargin = 3 * linear_amount4Height / 18;

        //========img_coin_chip4
        int img_coin_chip4Height = scaleWidth(12);
        LinearLayout.LayoutParams img_coin_chip4 = (LinearLayout.LayoutParams) findViewById(R.id.img_coin_chip4).getLayoutParams();
        img_coin_chip4.width = img_coin_chip4Height;
        img_coin_chip4.height = img_coin_chip4Height;
        img_coin_chip4.rightMargin = 3 * img_coin_chip4Height / 12;

        //========user4Chipstv
        ((TextView) findViewById(R.id.user4Chipstv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(15));
        ((TextView) findViewById(R.id.user4Chipstv)).setTypeface(AppUtils.typeface);

        //<!-- Create Room2 Area -->

        //========btnCreateRoomPopup2
        int btnCreateRoomPopup2Height = scaleWidth(42);
        LinearLayout.LayoutParams btnCreateRoomPopup2 = (LinearLayout.LayoutParams) findViewById(R.id.btnCreateRoomPopup2).getLayoutParams();
        btnCreateRoomPopup2.height = btnCreateRoomPopup2Height;
        btnCreateRoomPopup2.width = 116 * btnCreateRoomPopup2Height / 42;

        ((TextView) findViewById(R.id.btnCreateRoomPopup2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(18));
        ((TextView) findViewById(R.id.btnCreateRoomPopup2)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.btnCreateRoomPopup2)).setPadding(0, 0, 0, scaleWidth(3));


        //<!-- Search Room Area -->
        //========frmSearchRoom
        ConstraintLayout.LayoutParams frmSearchRoom = (ConstraintLayout.LayoutParams) findViewById(R.id.frmSearchRoom).getLayoutParams();
        // The search panel uses the same side margins as the create panels.
        frmSearchRoom.setMargins(scaleWidth(20), scaleWidth(10), scaleWidth(20), scaleWidth(15));

        ((TextView) findViewById(R.id.tvRooms)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tvRooms)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(40));
        // loadAvatar can replace the stored avatar with Base64 image data, so it runs before
        // showLocalPlayer decodes that value into seat 0.
        loadAvatar();
        showLocalPlayer(avatarViews[0], nameViews[0], chipViews[0], coinViews[0]);
    }

    /**
     * Locks the seat frames so no partner change can happen during the countdown. It then runs
     * five seconds with one tick per second, and both ends check isStopped so the room is
     * abandoned if the activity has been stopped.
     */
    private void startCountdown() {
        for (int i = 0; i < avatarViews.length; i++) {
            userFrames[i].setEnabled(false);
        }
        // A new timer object is made each time; resetActionButton cancels only the most recent
        // one.
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onFinish() {
                // The frames are unlocked first, whether or not the game starts.
                for (int i = 0; i < avatarViews.length; i++) {
                    userFrames[i].setEnabled(true);
                }

                // The activity was stopped when time ran out. The others are told the room is
                // closed (event 43), discovery is withdrawn, and this device leaves.
                if (isStoppedState()) {
                    sendRoomEvent(true);
                    nsdHelper.unregister();
                    nsdHelper.stopDiscovery();
                    leaveRoom();
                    return;
                }

                // Only the host launches the game. It broadcasts event 44, on which each client
                // reads its seat from "ed" and starts itself.
                if (isServer) {
                    eventSender.broadcastWithIndex(44);

                    // Two players need no partner, so the game starts with 1. Otherwise the first
                    // visible mark k gives k + 1, the partner's seat. With no visible mark, the
                    // host does not start.
                    if (players.size() == 2) {
                        startGame(1);
                        return;
                    }
                    int i = 0;
                    while (i < partnerMarks.length) {
                        if (partnerMarks[i].getVisibility() == View.VISIBLE) {
                            startGame(i + 1);
                            return;
                        }
                        i++;
                    }
                }
            }

            // Each tick also marks the countdown as running, so onDestroy knows to cancel it.
            public void onTick(long millisUntilFinished) {
                isCountingDown = true;
                // Shows whole seconds left, plus one. The first tick, with about 4999 ms left,
                // shows 4 + 1 = 5, read as "(05)", and later ticks count down. The "0" prefix fits
                // because five seconds never needs two digits.
                int seconds = (int) (millisUntilFinished / 1000 % 60) + 1;

                if (isServer) {
                    actionButton.setText(getResources().getString(R.string.mp_CreateNow) + "(0" + seconds + ")");
                } else {
                    actionButton.setText(getResources().getString(R.string.pl_T_leave) + "(0" + seconds + ")");
                }

                // Two ticks from the end, one of two things happens. If stopped, the room closes
                // and sends the cancel event 42 instead of starting. Otherwise the button locks
                // and the loader covers the hand-over.
                if (seconds == 2) {
                    if (isStoppedState()) {
                        sendRoomEvent(false);
                        nsdHelper.unregister();
                        nsdHelper.stopDiscovery();
                        leaveRoom();
                        return;
                    }
                    actionButton.setEnabled(false);
                    loader.showLoader();
                }
            }
        }.start();
    }

    /**
     * The countdown is cancelled and the loader dismissed only when a countdown has been created.
     * The button is re-enabled and relabelled for the role either way.
     */
    private void resetActionButton() {
        if (countDownTimer != null) {
            this.isCountingDown = false;
            countDownTimer.cancel();
            this.loader.dismissLoader();
        }
        actionButton.setEnabled(true);
        // The host sees the create-now label and a client sees Leave.
        actionButton.setText(isServer ? getResources().getString(R.string.mp_CreateNow) : getResources().getString(R.string.pl_T_leave));
    }

    /**
     * The argument goes into the "pti" extra for Playing_Multiplayer. It is 1 from clients and
     * from two-player games, and otherwise the host's chosen partner seat.
     */
    private void startGame(int participantsPlywithEmpty) {
        startingGame = true;
        Log.d("_MultiPlayer___", "ClearDataAndStartPlaying: ---------------------------------------");
        ClientAcceptor clientAcceptor = gameServer;
        // Once the game is starting, no new clients are accepted and discovery is released.
        if (clientAcceptor != null) {
            clientAcceptor.stopAccepting();
        }
        NetworkDiscovery networkDiscovery = nsdHelper;
        if (networkDiscovery != null) {
            networkDiscovery.release();
        }
        actionButton.setEnabled(false);
        // Renumbers the clients 1, 2, 3 in list order so they match players indexes after any
        // removals.
        if (isServer) {
            int i = 0;
            while (i < gameServer.getClients().size()) {
                ((ClientConnection) gameServer.getClients().get(i)).setClientIndex(i + 1);
                i++;
            }
        }
        loader.dismissLoader();
        // The activity was stopped during the hand-over, so it announces the close and leaves
        // rather than opening the game.
        if (isStoppedState()) {
            sendRoomEvent(true);
            nsdHelper.unregister();
            nsdHelper.stopDiscovery();
            leaveRoom();
            return;
        }

        // Exactly two players give a two-player game. Three or four give 4.
        AppUtils.playerCount = players.size() == 2 ? 2 : 4;
        Intent intent = new Intent(this, Playing_Multiplayer.class);
        intent.putExtra("pti", participantsPlywithEmpty);
        startActivity(intent);
        // finish runs before the clean-up lines below, which still reset the button and loader on
        // this closing instance.
        finish();
        overridePendingTransition(R.anim.outfromleft, 0);
        isCountingDown = false;
        resetActionButton();
        if (loader != null) {
            loader.dismissLoader();
        }
    }

    /**
     * Drops everything queued on the message handler, so events already posted are not handled
     * after the room is gone.
     */
    private void cancelHandlerCallbacks() {
        if (savedHandler != null) {
            savedHandler.removeCallbacksAndMessages(null);
            savedHandler.removeCallbacks(null);
        }
    }

    /**
     * Swaps two panels. The outgoing one becomes GONE only when its out animation ends, while the
     * incoming one turns VISIBLE when its in animation starts, so both are on screen during the
     * transition. The header title changes at once.
     */
    private void fadePanels(final int hideLayout, final int showLayout, String title) {
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_intoright);
        findViewById(hideLayout).startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(hideLayout).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ((TextViewOutline) findViewById(R.id.textMultiPLayer)).setText("" + title);

        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_outfromleft);
        findViewById(showLayout).startAnimation(fadeIn);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                findViewById(showLayout).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Uses the same steps and animations as fadePanels; callers use either one.
     */
    private void slidePanels(final int hideLayout, final int showLayout, String title) {
        Animation slideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_intoright);
        findViewById(hideLayout).startAnimation(slideOut);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(hideLayout).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ((TextViewOutline) findViewById(R.id.textMultiPLayer)).setText("" + title);

        Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_outfromleft);
        findViewById(showLayout).startAnimation(slideIn);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                findViewById(showLayout).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Sets the defaults for a new room: onto canasta on, joker canasta and frozen pile off, every
     * list option at index 0, and the smallest stake. setupOptionListeners reads these back, so
     * this must run first.
     */
    private void resetGamePreferences() {
        GamePreferences.setCanstaListOnto(true);
        GamePreferences.setJokerCanstaListOn(false);
        GamePreferences.setPileFrozenListView(false);
        GamePreferences.setCardDealtListView(0);
        GamePreferences.setFinalScoreListView(0);
        GamePreferences.setCardDrawnListView(0);
        GamePreferences.setCanstaGoutListView(0);
        AppUtils.bootValue = bootValues[0];
    }

    /**
     * Builds a GameData from the host's JSON with Gson and calls its apply. Malformed JSON makes
     * Gson throw JsonSyntaxException, which the JSONException catch in handleMessage does not
     * cover.
     */
    private void loadRoomSettings(String settingsJson) {
        gson.fromJson(settingsJson, GameData.class).apply();
    }

    /**
     * Encodes a drawable resource as JPEG at quality 100 and returns it as Base64 with flag 0
     * (DEFAULT). This is the text form the avatar preference holds.
     */
    String encodeDrawableBase64(int resId) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        BitmapFactory.decodeResource(getResources(), resId)
                .compress(Bitmap.CompressFormat.JPEG, 100, stream);

        return Base64.encodeToString(stream.toByteArray(), 0);
    }

    @SuppressLint("HandlerLeak")
    void createMessageHandler() {
        // Dispatches on msg.what. Message 423 carries a JSON string whose "en" is the lobby event
        // number; its other keys depend on that event.
        messageHandler = new DelayedRunner(this, "MultiPlyHandler") {
            @Override
            public void handleMessage(Message msg) {
                JSONObject data;
                Log.d("_MultiPlayer___", "    ");
                Log.d("_MultiPlayer___", " Data(" + msg.what + ") :-   " + msg.obj);

                Log.d("_MultiPlayer___", "    ");
                // 423: event data received from a peer
                if (msg.what == 423) {
                    try {
                        // A malformed string or a missing key throws JSONException, which the
                        // outer catch logs, and the event is dropped.
                        data = new JSONObject((String) msg.obj);
                        int evt = data.getInt("en");
                        Log.d("TAG++", "handleMessage: Event-----> " + evt);
                        JSONObject payload;

                        // 1: a player joined the hosted room
                        if (evt == 1) {

                            // A join that arrives after the game started is undone by removing the
                            // newest client, the one that just connected. players is left
                            // untouched.
                            if (startingGame) {
                                ClientAcceptor clientAcceptor = gameServer;
                                clientAcceptor.removeClient(clientAcceptor.getClients().size() - 1);
                                return;
                            }
                            Log.d("Testing____", "handleMessage: ----------------------------");
                            // The loader covers the join and is dismissed by gameHandler two
                            // seconds later.
                            loader.showLoader();
                            String code = data.getString("name");
                            long coins = data.getLong("coins");
                            String img = data.getString("img");

                            // The seat arrays hold four, so a fifth join is not seated.
                            if (players.size() >= avatarViews.length) return;

                            // First join on the host: it wires the partner picker on seats 1 to 3,
                            // then puts the host itself in players[0] before the joiner.
                            if (players.size() == 0) {

                                for (int i = 1; i < avatarViews.length; i++) {
                                    // The tag holds the seat number, so tag − 1 is the index into
                                    // partnerMarks used below.
                                    avatarViews[i].setTag(i);
                                    int finalI = i;
                                    userFrames[i].setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // With three or more players and a loaded avatar,
                                            // tapping seat 2 gives tag 2 and index 1. Only
                                            // partnerMarks[1] then shows, and event 23 carries 1.
                                            // With two players, event 23 carries -1, which
                                            // receivers read as no partner.
                                            if (avatarViews[finalI].getDrawable() != null && players.size() >= 3) {
                                                findViewById(R.id.tv_select_your_partner).setVisibility(View.VISIBLE);
                                                for (ImageView partnerMark : partnerMarks) {
                                                    partnerMark.setVisibility(View.GONE);
                                                }
                                                int partnerIndexWithoutLocal = (int) avatarViews[finalI].getTag() - 1;
                                                partnerMarks[partnerIndexWithoutLocal].setVisibility(View.VISIBLE);
                                                eventSender.broadcast(23, partnerIndexWithoutLocal);
                                            } else {
                                                if (players.size() <= 2)
                                                    eventSender.broadcast(23, -1);
                                            }
                                        }
                                    });
                                }
                                // Add Host
                                players.add(new PlayerInfo(GamePreferences.getCoins(), GamePreferences.getSelectedPlayerSound(), GamePreferences.getDeviceKey(), false, false));
                            }

                            // The joiner goes at the end, which keeps players index i + 1 matched
                            // to gameServer client i.
                            players.add(new PlayerInfo(coins, img, code, false, false));

                            // From three players on, the selection is reset and seat 1 is chosen
                            // again through resetPartnerSelection.
                            if (players.size() >= 3) resetPartnerSelection();

                            // Sends every device the full seat list and the slider index, so a
                            // late joiner sees the same room as everyone else.
                            payload = new JSONObject();
                            payload.put("uinfo", gson.toJsonTree(Multiplayer.players).getAsJsonArray());
                            payload.put("bv", sliderIndex);
                            eventSender.broadcast(2, payload);
                            // Seats 1 to 3 are emptied before refilling, so a seat left over from
                            // a longer list does not stay on screen.
                            clearOtherPlayers();
                            refreshPlayerViews();
                            resetActionButton();
                            // Clients are renumbered from 1 in list order to match their players
                            // indexes.
                            for (int i = 0; i < gameServer.getClients().size(); i++) {
                                ((ClientConnection) gameServer.getClients().get(i)).setClientIndex(i + 1);
                            }

                            gameHandler.runDelayed(new Runnable() {
                                public void run() {
                                    loader.dismissLoader();
                                }
                            }, 2000L);


                        // 2: room info sent by the host
                        } else if (evt == 2) {
                            payload = data.getJSONObject("ed");
                            int receivedBootIndex = payload.getInt("bv");
                            // An out-of-range index from the host ends the event with no changes.
                            if (receivedBootIndex < 0 || receivedBootIndex >= bootValues.length) return;
                            sliderIndex = receivedBootIndex;
                            // The host's list replaces the local one, so on clients players[0] is
                            // the host.
                            Multiplayer.players = gson.fromJson(payload.getString("uinfo"), new TypeToken<List<PlayerInfo>>() {
                            }.getType());

                            // Moves the joiner from the room list to the room panel the first time
                            // room info arrives.
                            if (findViewById(R.id.frmSearchRoom).getVisibility() == View.VISIBLE) {
                                fadePanels(R.id.frmSearchRoom, R.id.frmCreateRoom2, "Create room");
                            }

                            // The label names the host, players[0], as the one who picks partners.
                            if (Multiplayer.players.size() > 0) {
                                ((TextView) findViewById(R.id.tv_select_your_partner)).setText(Multiplayer.players.get(0).getCode() + " is selecting partner");
                            }
                            clearOtherPlayers();
                            refreshPlayerViews();
                            loader.dismissLoader();
                            resetActionButton();
                            // The boot value follows the host's index in both the seekbar label
                            // and the summary label.
                            AppUtils.bootValue = bootValues[sliderIndex];
                            ((TextView) Multiplayer.this.findViewById(R.id.seekbarValue_tv)).setText(" " + AppUtils.formatCompact(false, AppUtils.bootValue));
                            bootValueText.setText(" " + AppUtils.formatCompact(false, AppUtils.bootValue));

                        // 23: partner selection changed
                        } else if (evt == 23) {
                            // The value is a partnerMarks index from 0 to 2, or -1 for none.
                            int partnerIndex = data.getInt("ed");
                            for (int i = 0; i < partnerMarks.length; i++) {
                                // Every mark and the label are hidden first, so -1 or any
                                // out-of-range index leaves nothing marked.
                                findViewById(R.id.tv_select_your_partner).setVisibility(View.INVISIBLE);
                                partnerMarks[i].setVisibility(View.GONE);
                            }
                            if (partnerIndex >= 0 && partnerIndex < partnerMarks.length) {
                                findViewById(R.id.tv_select_your_partner).setVisibility(View.VISIBLE);
                                partnerMarks[partnerIndex].setVisibility(View.VISIBLE);
                            }

                        // 421: boot value changed
                        } else if (evt == 421) {
                            // Uses the same range check as event 2, so a bad index is ignored.
                            int bootValueIndex = data.getInt("ed");
                            if (bootValueIndex < 0 || bootValueIndex >= bootValues.length) return;
                            AppUtils.bootValue = bootValues[bootValueIndex];
                            sliderIndex = bootValueIndex;
                            Log.d(logTag, "handleMessage: bootvalue----->" + AppUtils.bootValue);
                            bootValueText.setText(" " + AppUtils.formatCompact(false, AppUtils.bootValue));

                        // 42: countdown started or cancelled
                        } else if (evt == 42) {
                            // The event's "ed" is itself an object. Its own "ed" true starts the
                            // local countdown, and false cancels it.
                            payload = data.getJSONObject("ed");
                            boolean isStart = payload.getBoolean("ed");
                            if (isStart) {
                                startCountdown();
                            } else {
                                resetActionButton();
                                // The host relays a cancel to every client except the one named in
                                // "ui", which has already cancelled.
                                if (isServer && !payload.isNull("ui")) {
                                    int senderIndex = payload.getInt("ui");
                                    eventSender.broadcastExcept(42, payload, senderIndex);
                                }
                            }

                        // 43: room closed
                        } else if (evt == 43) {
                            Log.d(logTag, "handleMessage: EVENT_CLOSE");
                            // Here "ed" is the closing device's seat. The host forwards the close
                            // to everyone else and then leaves like every receiver.
                            if (isServer) {
                                int senderIndex = data.getInt("ed");
                                eventSender.broadcastExcept(43, senderIndex, senderIndex);
                            }
                            leaveRoom();
                            cancelHandlerCallbacks();

                        // 44: game starts
                        } else if (evt == 44) {
                            // The seat the host gave this client becomes SeatCounter.count, which
                            // later events send as "ui".
                            SeatCounter.count = data.getInt("ed");
                            // Settings must be applied before startGame opens the game screen.
                            loadRoomSettings(data.getString("rsi"));
                            startGame(1);

                        // 41: a player left the room
                        } else if (evt == 41) {
                            // A position outside players throws inside this try, and the exception
                            // is logged without changing anything.
                            try {
                                int pos = data.getInt("ed");
                                Log.d(logTag, "handleMessage: --->" + players);
                                Log.d(logTag, "Device Name --> : " + players.get(pos).getCode());
                                Toast.makeText(activity, players.get(pos).getCode() + " left the room", Toast.LENGTH_SHORT).show();
                                // Removing by position shifts later players down one index,
                                // matching the host's own removal.
                                players.remove(pos);
                                resetActionButton();
                                clearOtherPlayers();
                                refreshPlayerViews();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                // 132: list of discovered rooms updated
                } else if (msg.what == 132) {
                    Log.d(logTag, "handleMessage: ON_DEVICELIST_UPDATE");
                    // No services found: the empty-room text is shown and the list hidden.
                    if (Multiplayer.this.nsdHelper.getServices().size() == 0) {
                        Multiplayer.this.findViewById(R.id.tvRooms).setVisibility(View.VISIBLE);
                        Multiplayer.this.findViewById(R.id.ScrollView).setVisibility(View.GONE);
                    } else {
                        Multiplayer.this.findViewById(R.id.ScrollView).setVisibility(View.VISIBLE);
                        Multiplayer.this.showRoomList(Multiplayer.this.nsdHelper.getServices());
                    }

                // 43: a client connection dropped
                } else if (msg.what == 43) {
                    // The dropped client is found by scanning for the first one that is no longer
                    // running. Its seat is i + 1, and only one drop is handled per message.
                    int clientIndex = (int) msg.obj;
                    if (gameServer != null) {
                        for (int i = 0; i < gameServer.getClients().size(); i++) {
                            if (!((ClientConnection) gameServer.getClients().get(i)).isRunning() && players.size() > i + 1) {
                                Toast.makeText(activity, players.get(i + 1).getCode() + " left the room", Toast.LENGTH_SHORT).show();
                                // Removing the player before the client keeps players[j + 1]
                                // paired with client j for those that remain.
                                players.remove(i + 1);
                                gameServer.removeClient(i);

                                // If a game is already on screen, it is closed and this device
                                // leaves the room as well.
                                if (Playing_Multiplayer.getInstance() != null) {
                                    Playing_Multiplayer.getInstance().closeActivity();
                                    leaveRoom();
                                }
                                resetActionButton();
                                clearOtherPlayers();
                                refreshPlayerViews();

                                // Clients receive event 41 with the same seat number and remove
                                // the same entry.
                                eventSender.broadcast(41, i + 1);
                                resetPartnerSelection();
                                return;
                            }
                        }
                    }

                // 42: connection error message
                } else if (msg.what == 42) {
                    // The error text arrives as msg.obj. It is shown, and then the room is left.
                    String errorMsg = (String) msg.obj;

                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    Multiplayer.this.leaveRoom();
                }
            }
        };
    }

    /**
     * Sizes the six-page help panel, then selects page 1 before attaching the change listener, so
     * that first selection plays no click sound.
     */
    void setupHelpTutorial() {

        ConstraintLayout.LayoutParams lin_help = (ConstraintLayout.LayoutParams) findViewById(R.id.lin_help).getLayoutParams();
        lin_help.setMargins(scaleWidth(15), scaleWidth(15), scaleWidth(15), scaleWidth(20));


        RadioButton[] radioButtons = new RadioButton[]{
                (RadioButton) findViewById(R.id.rb_hc1),
                (RadioButton) findViewById(R.id.rb_hc2),
                (RadioButton) findViewById(R.id.rb_hc3),
                (RadioButton) findViewById(R.id.rb_hc4),
                (RadioButton) findViewById(R.id.rb_hc5),
                (RadioButton) findViewById(R.id.rb_hc6),
        };

        int radio_button_height = scaleWidth(45);
        for (int i = 0; i < 6; i++) {
            LinearLayout.LayoutParams radioButtonParams = (LinearLayout.LayoutParams) radioButtons[i].getLayoutParams();
            // Each tab keeps a 159:45 shape, so a 45 px height gives 159 px.
            radioButtonParams.width = 159 * radio_button_height / 45;
            radioButtonParams.height = radio_button_height;
            radioButtonParams.setMargins(scaleWidth(3), scaleWidth(3), scaleWidth(3), scaleWidth(3));

            radioButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(18));
            radioButtons[i].setTypeface(AppUtils.typeface);
            // Right and bottom padding nudge each tab's label off its edges.
            radioButtons[i].setPadding(0, 0, scaleWidth(10), scaleWidth(3));
        }
        ((RadioButtonOutline) findViewById(R.id.rb_hc1)).setChecked(true);
        showTutorialPage(R.id.rb_hc1);

        // Each page change plays the click sound and shows the chosen page.
        RadioGroup solo_mode_radio_group = findViewById(R.id.radioGroup_hc);
        solo_mode_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);

                showTutorialPage(checkedId);
            }
        });


        LinearLayout.LayoutParams lin_inner_bg = (LinearLayout.LayoutParams) findViewById(R.id.lin_inner_bg).getLayoutParams();
        lin_inner_bg.leftMargin = scaleWidth(10);

        LinearLayout.LayoutParams lin_txtParams = (LinearLayout.LayoutParams) findViewById(R.id.lin_txt).getLayoutParams();
        lin_txtParams.topMargin = scaleWidth(20);
        lin_txtParams.rightMargin = scaleWidth(10);
        lin_txtParams.bottomMargin = scaleWidth(10);

        TextView tv_number = findViewById(R.id.tv_number);
        LinearLayout.LayoutParams tv_numberParams = (LinearLayout.LayoutParams) tv_number.getLayoutParams();
        tv_numberParams.leftMargin = scaleWidth(15);
        tv_number.setTypeface(AppUtils.typeface);
        tv_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(25));
        tv_number.setText("1.");


        TextView tv_tutorial = findViewById(R.id.tv_tutorial);
        LinearLayout.LayoutParams tv_tutorialParams = (LinearLayout.LayoutParams) tv_tutorial.getLayoutParams();
        tv_tutorialParams.leftMargin = scaleWidth(5);
        tv_tutorial.setPadding(0, scaleWidth(7), 0, 0);
        tv_tutorial.setTypeface(AppUtils.typeface);
        tv_tutorial.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(18));
        tv_tutorial.setText(getResources().getString(R.string.hc1));

        // The tutorial image is 226 reference pixels high, with its width at 399:226.
        int iv_height =  scaleWidth(226);

        LinearLayout.LayoutParams iv_imageParams = (LinearLayout.LayoutParams) findViewById(R.id.iv_image).getLayoutParams();
        iv_imageParams.height = iv_height;
        iv_imageParams.width = 399 * iv_height / 226;
        iv_imageParams.topMargin = 5 * iv_height / 226;

    }

    /**
     * Resets the statics for a fresh lobby and creates the helpers later steps rely on:
     * eventSender, gameHandler, loader, actionButton, roomList and nsdHelper.
     */
    void initState() {
        isCountingDown = false;
        ItemCatalog.activity = this;

        isServer = false;

        SeatCounter.count = 0;
        // 100 is bootValues[0], matching slider position 0.
        AppUtils.bootValue = 100;

        outAnimation = AnimationUtils.loadAnimation(this, R.anim.out_updownanim);
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.in_updownanim);
        gson = new Gson();
        eventSender = new GameMessenger();
        gameHandler = new DelayedRunner(this, "gamehandler");
        loader = new LoadingDialog(this);
        actionButton = findViewById(R.id.btnCreateRoomPopup2);
        roomList = findViewById(R.id.linaddview);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        nsdHelper = new NetworkDiscovery(this);

        ((SeekBar) findViewById(R.id.seekbar_multi)).setMax(bootValues.length - 1);
        ((SeekBar) findViewById(R.id.seekbar_multi)).setProgress(0);
        ((SeekBar) findViewById(R.id.seekbar_multi)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Runs on every progress change, including programmatic ones, and only updates the two
            // labels and sliderIndex. A setProgress call with an unchanged value does not trigger
            // it.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((TextView) Multiplayer.this.findViewById(R.id.seekbarValue_tv)).setText(" " + AppUtils.formatCompact(false, Multiplayer.this.bootValues[progress]));
                bootValueText.setText(" " + AppUtils.formatCompact(false, bootValues[progress]));
                sliderIndex = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only the end of a user drag commits the stake to AppUtils.bootValue and broadcasts
            // event 421 with the index, so peers get one update per drag.
            public void onStopTrackingTouch(SeekBar seekBar) {
                sliderIndex = seekBar.getProgress();

                AppUtils.bootValue = bootValues[sliderIndex];
                eventSender.broadcast(421, sliderIndex);
            }
        });
    }

    /**
     * Loads the stored room options into the controls, the summary labels and the static setting
     * strings, and attaches their listeners. The create-room button calls it after
     * resetGamePreferences.
     */
    public void setupOptionListeners() {

        // These replace the onClick routing set in setClickListeners for plus and minus.
        findViewById(R.id.img_plus).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeCardCount(true);
            }
        });
        findViewById(R.id.img_minus).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeCardCount(false);
            }
        });

        canastaOptionFrames = new FrameLayout[]{
                (FrameLayout) findViewById(R.id.frm_cn_first),
                (FrameLayout) findViewById(R.id.frm_cn_second)
        };
        cardOptionFrames = new FrameLayout[]{
                (FrameLayout) findViewById(R.id.frm_cd_first),
                (FrameLayout) findViewById(R.id.frm_cd_second)
        };
        finalScoreOptionFrames = new FrameLayout[]{
                (FrameLayout) findViewById(R.id.frm_fs_first),
                (FrameLayout) findViewById(R.id.frm_fs_second)
        };
        canastaOptionMarks = new ImageView[]{
                (ImageView) findViewById(R.id.img_cn_first),
                (ImageView) findViewById(R.id.img_cn_second)
        };
        cardOptionMarks = new ImageView[]{
                (ImageView) findViewById(R.id.img_cd_first),
                (ImageView) findViewById(R.id.img_cd_second)
        };
        finalScoreOptionMarks = new ImageView[]{
                (ImageView) findViewById(R.id.img_fs_first),
                (ImageView) findViewById(R.id.img_fs_second)
        };
        optionCheckBoxes = new CheckBox[]{
                (CheckBox) findViewById(R.id.checkbox_joker),
                (CheckBox) findViewById(R.id.checkbox_pile),
                (CheckBox) findViewById(R.id.checkbox_onto_canasta)
        };
        for (int i = 0; i < this.optionCheckBoxes.length; i++) {
            // 5 + i gives 5, 6 and 7, the same values as jokerOptionIndex, pileOptionIndex and
            // ontoOptionIndex, so each box knows which option it edits.
            final int checkboxIndex = 5 + i;
            final int arrayPos = i;
            this.optionCheckBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Each toggle saves to GamePreferences, sets its static string and updates its
                // summary label in one step.
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    SoundManager.getInstance(Multiplayer.this).playSound(SoundManager.buttonClickSoundId);
                    if (checkboxIndex == 5) {
                        GamePreferences.setJokerCanstaListOn(isChecked);
                        if (isChecked) {
                            Multiplayer.jokerCanastaSetting = "1";
                            Multiplayer.this.jokerValueText.setText("On");
                        } else {
                            Multiplayer.jokerCanastaSetting = "0";
                            Multiplayer.this.jokerValueText.setText("Off");
                        }
                    } else if (checkboxIndex == 6) {
                        GamePreferences.setPileFrozenListView(isChecked);
                        if (isChecked) {
                            Multiplayer.pileFrozenSetting = "1";
                            Multiplayer.this.pileValueText.setText("On");
                        } else {
                            Multiplayer.pileFrozenSetting = "0";
                            Multiplayer.this.pileValueText.setText("Off");
                        }
                    } else if (checkboxIndex == 7) {
                        GamePreferences.setCanstaListOnto(isChecked);
                        if (isChecked) {
                            Multiplayer.ontoCanastaSetting = "1";
                            Multiplayer.this.ontoValueText.setText("On");
                        } else {
                            Multiplayer.ontoCanastaSetting = "0";
                            Multiplayer.this.ontoValueText.setText("Off");
                        }
                    }
                    Multiplayer.this.optionCheckBoxes[arrayPos].setBackgroundResource(R.drawable.btn_radio_switch1);
                }
            });
        }
        // The listeners are already attached, so setChecked below runs them whenever the stored
        // value differs from the box's current state. That only writes the same value back and
        // plays the click sound.
        for (int i = 0; i < optionCheckBoxes.length; i++) {
            int checkboxIndex = 5 + i;
            if (checkboxIndex == 5) {
                // Each box gets btn_radio_switch1 here whatever the stored state, as it also does
                // in the listener.
                optionCheckBoxes[i].setBackgroundResource(GamePreferences.isJokerCanstaListOn() ^ true ? R.drawable.btn_radio_switch1 : R.drawable.btn_radio_switch1);
                optionCheckBoxes[i].setChecked(GamePreferences.isJokerCanstaListOn());
                if (GamePreferences.isJokerCanstaListOn()) {
                    jokerCanastaSetting = "1";
                    this.jokerValueText.setText("On");
                } else {
                    jokerCanastaSetting = "0";
                    this.jokerValueText.setText("Off");
                }
            } else if (checkboxIndex == 6) {
                optionCheckBoxes[i].setBackgroundResource(GamePreferences.isPileFrozenListOn() ^ true ? R.drawable.btn_radio_switch1 : R.drawable.btn_radio_switch1);
                optionCheckBoxes[i].setChecked(GamePreferences.isPileFrozenListOn());
                if (GamePreferences.isPileFrozenListOn()) {
                    pileFrozenSetting = "1";
                    this.pileValueText.setText("On");
                } else {
                    pileFrozenSetting = "0";
                    this.pileValueText.setText("Off");
                }
            } else if (checkboxIndex == 7) {
                optionCheckBoxes[i].setBackgroundResource(GamePreferences.isCanstaListOnto() ^ true ? R.drawable.btn_radio_switch1 : R.drawable.btn_radio_switch1);
                optionCheckBoxes[i].setChecked(GamePreferences.isCanstaListOnto());
                if (GamePreferences.isCanstaListOnto()) {
                    ontoCanastaSetting = "1";
                    this.ontoValueText.setText("On");
                } else {
                    ontoCanastaSetting = "0";
                    this.ontoValueText.setText("Off");
                }
            }
        }
        // Selects the stored card count. A stored position outside 0 to 4 matches nothing and
        // leaves the label and cardCountIndex unchanged.
        for (int index = 0; index < this.cardOptions.length; index++) {
            if (index == GamePreferences.getCardDealtListPosition()) {
                this.cardCountIndex = index;
                this.cardDealtText.setText(this.cardOptions[index] + " Card");
                selectedCardCount = this.cardOptions[index];
                this.cardDealtValueText.setText(this.cardOptions[index] + " Card");
            }
        }
        // Shows the stored canasta choice: level 0 becomes "1" and "1 Canasta", level 1 becomes
        // "2".
        for (int i2 = 0; i2 < this.canastaOptionMarks.length; i2++) {
            if (i2 == GamePreferences.getCanstaGoutListLevel()) {
                this.canastaOptionMarks[i2].setImageResource(R.drawable.icn_true_mark);
                int index2 = i2 + 1;
                canastaSetting = "" + index2;
                this.canastaValueText.setText(index2 + " Canasta");
            }
        }
        // The stored cards-drawn position sets cardDealtSetting and the cards-drawn label.
        for (int i3 = 0; i3 < this.cardOptionMarks.length; i3++) {
            if (i3 == GamePreferences.getCardDrawnListPosition()) {
                this.cardOptionMarks[i3].setImageResource(R.drawable.icn_true_mark);
                int index3 = i3 + 1;
                cardDealtSetting = "" + index3;
                this.cardDrawnValueText.setText(index3 + " Card");
            }
        }
        // Position 0 maps to "5" (5K Point), and any other matching position to "10".
        for (int i4 = 0; i4 < this.finalScoreOptionMarks.length; i4++) {
            if (i4 == GamePreferences.getFinalScoreListPosition()) {
                this.finalScoreOptionMarks[i4].setImageResource(R.drawable.icn_true_mark);
                int index4 = i4 + 1;
                if (index4 == 1) {
                    finalScoreSetting = "5";
                    this.finalScoreValueText.setText("5K Point");
                } else {
                    finalScoreSetting = "10";
                    this.finalScoreValueText.setText("10K Point");
                }
            }
        }
        // Each pass clears mark i and sets the stored level's mark again, so only that mark
        // remains. The stored level indexes the two-element array directly, so it must be 0 or 1.
        for (int i5 = 0; i5 < this.canastaOptionMarks.length; i5++) {
            final int finalI2 = i5;
            this.canastaOptionMarks[i5].setImageResource(0);
            this.canastaOptionMarks[GamePreferences.getCanstaGoutListLevel()].setImageResource(R.drawable.icn_true_mark);
            this.canastaOptionFrames[i5].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Clears every mark, then, on leaving the loop, marks the tapped option and
                    // saves it.
                    int o = 0;
                    while (true) {
                        Multiplayer multiplayer = Multiplayer.this;
                        if (o >= multiplayer.canastaOptionMarks.length) {
                            multiplayer.selectedIndex = finalI2;
                            SoundManager.getInstance(multiplayer.getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
                            Multiplayer.this.canastaOptionMarks[finalI2].setImageResource(R.drawable.icn_true_mark);
                            Multiplayer.canastaSetting = "" + (finalI2 + 1);
                            Multiplayer.this.canastaValueText.setText((finalI2 + 1) + " Canasta");
                            GamePreferences.setCanstaGoutListView(finalI2);
                            return;
                        }
                        multiplayer.canastaOptionMarks[o].setImageResource(0);
                        o++;
                    }
                }
            });
        }
        // Same pattern as the canasta options, applied to cards drawn.
        for (int i6 = 0; i6 < this.cardOptionMarks.length; i6++) {
            final int finalI3 = i6;
            this.cardOptionMarks[i6].setImageResource(0);
            this.cardOptionMarks[GamePreferences.getCardDrawnListPosition()].setImageResource(R.drawable.icn_true_mark);
            this.cardOptionFrames[i6].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int o = 0;
                    while (true) {
                        Multiplayer multiplayer = Multiplayer.this;
                        if (o >= multiplayer.cardOptionMarks.length) {
                            multiplayer.selectedIndex = finalI3;
                            SoundManager.getInstance(multiplayer.getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
                            Multiplayer.this.cardOptionMarks[finalI3].setImageResource(R.drawable.icn_true_mark);
                            Multiplayer.cardDealtSetting = "" + (finalI3 + 1);
                            Multiplayer.this.cardDrawnValueText.setText((finalI3 + 1) + " Card");
                            GamePreferences.setCardDrawnListView(finalI3);
                            return;
                        }
                        multiplayer.cardOptionMarks[o].setImageResource(0);
                        o++;
                    }
                }
            });
        }
        // Same pattern again for the final score, with positions mapped to "5" or "10".
        for (int i7 = 0; i7 < this.finalScoreOptionMarks.length; i7++) {
            final int finalI4 = i7;
            this.finalScoreOptionMarks[i7].setImageResource(0);
            this.finalScoreOptionMarks[GamePreferences.getFinalScoreListPosition()].setImageResource(R.drawable.icn_true_mark);
            this.finalScoreOptionFrames[i7].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int o = 0;
                    while (true) {
                        Multiplayer multiplayer = Multiplayer.this;
                        if (o >= multiplayer.finalScoreOptionMarks.length) {
                            multiplayer.selectedIndex = finalI4;
                            SoundManager.getInstance(multiplayer.getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
                            Multiplayer.this.finalScoreOptionMarks[finalI4].setImageResource(R.drawable.icn_true_mark);
                            if (finalI4 + 1 == 1) {
                                Multiplayer.finalScoreSetting = "5";
                                Multiplayer.this.finalScoreValueText.setText("5K Point");
                            } else {
                                Multiplayer.finalScoreSetting = "10";
                                Multiplayer.this.finalScoreValueText.setText("10K Point");
                            }
                            GamePreferences.setFinalScoreListView(finalI4);
                            return;
                        }
                        multiplayer.finalScoreOptionMarks[o].setImageResource(0);
                        o++;
                    }
                }
            });
        }
    }

    /**
     * Applies the flag value 5894 to the decor view and reapplies it whenever the system clears
     * the bit tested by visibility & 4, so the chosen screen mode returns after the system changes
     * it. On API 28+ the cutout mode is set to 2.
     */
    public void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            final View decorView = getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= 19) {
                decorView.setSystemUiVisibility(5894);
            }
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & 4) == 0) {
                        decorView.setSystemUiVisibility(5894);
                        if (Build.VERSION.SDK_INT >= 28) {
                            Multiplayer.this.getWindow().getAttributes().layoutInDisplayCutoutMode = 2;
                        }
                    }
                }
            });
        }
        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = 2;
        }
    }

    /**
     * Shows one of six help pages by radio id: its image, text and number, with the chosen tab
     * outlined green and the rest blue. Page 6 has no image and scrolls its text. An unknown id
     * changes nothing but the image visibility.
     */
    void showTutorialPage(int checkedId) {

        TextView tv_tutorial = findViewById(R.id.tv_tutorial);
        TextView tv_number = findViewById(R.id.tv_number);
        ImageView iv_image = findViewById(R.id.iv_image);

        iv_image.setVisibility(View.VISIBLE);
        if ((checkedId == R.id.rb_hc1)) {
            iv_image.setImageResource(R.drawable.hc_tutorial_1);
            tv_tutorial.setText(getResources().getString(R.string.hc1));
            tv_number.setText("1.");
            ((RadioButtonOutline) findViewById(R.id.rb_hc1)).setOutlineColor(getResources().getColor(R.color.btnOuterGreen));
            ((RadioButtonOutline) findViewById(R.id.rb_hc2)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc3)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc4)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc5)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc6)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));

        } else if (checkedId == R.id.rb_hc2) {
            iv_image.setImageResource(R.drawable.hc_tutorial_2);
            tv_tutorial.setText(getResources().getString(R.string.hc2));
            tv_number.setText("2.");
            ((RadioButtonOutline) findViewById(R.id.rb_hc2)).setOutlineColor(getResources().getColor(R.color.btnOuterGreen));
            ((RadioButtonOutline) findViewById(R.id.rb_hc1)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc3)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc4)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc5)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc6)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));

        } else if (checkedId == R.id.rb_hc3) {
            iv_image.setImageResource(R.drawable.hc_tutorial_3);
            tv_tutorial.setText(getResources().getString(R.string.hc3));
            tv_number.setText("3.");
            ((RadioButtonOutline) findViewById(R.id.rb_hc3)).setOutlineColor(getResources().getColor(R.color.btnOuterGreen));
            ((RadioButtonOutline) findViewById(R.id.rb_hc2)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc1)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc4)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc5)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc6)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));

        } else if (checkedId == R.id.rb_hc4) {
            iv_image.setImageResource(R.drawable.hc_tutorial_4);
            tv_tutorial.setText(getResources().getString(R.string.hc4));
            tv_number.setText("4.");
            ((RadioButtonOutline) findViewById(R.id.rb_hc4)).setOutlineColor(getResources().getColor(R.color.btnOuterGreen));
            ((RadioButtonOutline) findViewById(R.id.rb_hc2)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc3)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc1)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc5)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc6)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));

        } else if (checkedId == R.id.rb_hc5) {
            iv_image.setImageResource(R.drawable.hc_tutorial_5);
            tv_tutorial.setText(getResources().getString(R.string.hc5));
            tv_number.setText("5.");
            ((RadioButtonOutline) findViewById(R.id.rb_hc5)).setOutlineColor(getResources().getColor(R.color.btnOuterGreen));
            ((RadioButtonOutline) findViewById(R.id.rb_hc2)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc3)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc4)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc1)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc6)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));

        } else if (checkedId == R.id.rb_hc6) {
            // Page 6 is text only, so the image is removed from layout and the text gets
            // scrolling.
            iv_image.setVisibility(View.GONE);
            tv_tutorial.setMovementMethod(new ScrollingMovementMethod());
            tv_tutorial.setText(getResources().getString(R.string.hc6));
            tv_number.setText("6. ");
            ((RadioButtonOutline) findViewById(R.id.rb_hc6)).setOutlineColor(getResources().getColor(R.color.btnOuterGreen));
            ((RadioButtonOutline) findViewById(R.id.rb_hc2)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc3)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc4)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc5)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));
            ((RadioButtonOutline) findViewById(R.id.rb_hc1)).setOutlineColor(getResources().getColor(R.color.btnOuterBlue));

        }
    }

    /**
     * Fills one seat per player in players order, so at most four players can be shown. Names come
     * from getCode, the chip text from getPlayerId, and the avatar from Base64-decoding getName.
     */
    void refreshPlayerViews() {
        for (int i = 0; i < players.size(); i++) {
            chipViews[i].setText(AppUtils.formatCompact(false, players.get(i).getPlayerId()));
            nameViews[i].setText(players.get(i).getCode());
            coinViews[i].setVisibility(View.VISIBLE);
            // No Glide load is started once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            final int index = i;

            // Memory and disk caches are off, so each refresh decodes the avatar bytes again.
            Glide.with(this)
                        .load(Base64.decode(players.get(i).getName(), 0))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Log.d(logTag, "GlideImage onLoadFailed: " + index);
                                return false;
                            }

                            // Returning true tells Glide the listener handled the result, so the
                            // image is set here, and only if the seat still exists. A list that
                            // shrank while loading is therefore not written past its end. On
                            // failure, returning false lets Glide show the error drawable.
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (Multiplayer.players.size() > index) {
                                    Log.d(logTag, "GlideImage onResourceReady: " + index);
                                    Multiplayer.this.avatarViews[index].setImageDrawable(resource);
                                }
                                return true;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .error(R.drawable.default_img)
                        .placeholder(R.drawable.default_img)
                        .into(avatarViews[i]);

        }
    }

    /**
     * The stored avatar string is either Base64 image data or a file path. A non-URL of 1000 or
     * more characters counts as Base64, and if it decodes to nothing, a random built-in avatar
     * replaces it. Anything else is read as a file, scaled to 100 × 100, PNG-encoded and stored as
     * Base64.
     */
    void loadAvatar() {
        try {
            if (!URLUtil.isValidUrl(GamePreferences.getSelectedPlayerSound()) && GamePreferences.getSelectedPlayerSound().length() >= 1000) {
                byte[] image = Base64.decode(GamePreferences.getSelectedPlayerSound(), 0);
                if (image == null || image.length == 0) {
                    // nextBoolean picks the prefix and nextInt(3) + 1 gives 1 to 3, so the name is
                    // one of six, such as "a_female_2".
                    String imgName = ((new Random().nextBoolean()) ? "a_man_" : "a_female_") + (new Random().nextInt(3) + 1);
                    GamePreferences.setSelectedPlayerSound(encodeDrawableBase64(getResources().getIdentifier(imgName, "drawable", getPackageName())), true);
                    GamePreferences.setScavValue(imgName);
                }
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(GamePreferences.getSelectedPlayerSound(), options);
                bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                GamePreferences.setSelectedPlayerSound(Base64.encodeToString(out.toByteArray(), 0), false);
            }
        } catch (Exception e) {
            // Any failure here, such as invalid Base64 or decodeFile returning null for an
            // unreadable path so that createScaledBitmap throws, also falls back to a random
            // built-in avatar.
            e.printStackTrace();
            String imgName = ((new Random().nextBoolean()) ? "a_female_" : "a_man_") + (new Random().nextInt(3) + 1);
            GamePreferences.setSelectedPlayerSound(encodeDrawableBase64(getResources().getIdentifier(imgName, "drawable", getPackageName())), true);
            GamePreferences.setScavValue(imgName);
        }
    }

    /**
     * Fills a seat from this device's preferences: the name, the formatted coins and the stored
     * Base64 avatar, with default_img as the placeholder and on error.
     */
    void showLocalPlayer(ImageView avatar, TextView name, TextView coin, ImageView img) {
        try {
            name.setText(GamePreferences.getDeviceKey());
            coin.setText(AppUtils.formatCompact(false, GamePreferences.getCoins()));
            img.setVisibility(View.VISIBLE);
            if (isFinishing()) {
                return;
            }
            Glide.with(this)
                    .load(Base64.decode(GamePreferences.getSelectedPlayerSound(), 0))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.default_img)
                    .error(R.drawable.default_img)
                    .into(avatar);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up isWifiApEnabled by reflection. When both it and Wi-Fi are off, it sets the
     * connection sheet to state 3 and returns false. If the method is missing or the call fails,
     * the result is true.
     */
    boolean isWifiReady() {
        Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
        for (Method method : wmMethods) {
            if (method.getName().equals("isWifiApEnabled")) {
                try {
                    if (!((Boolean) method.invoke(wifiManager)).booleanValue() && !wifiManager.isWifiEnabled()) {
                        this.bottomSheetBehavior.setState(3);
                        return false;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e2) {
                    e2.printStackTrace();
                } catch (InvocationTargetException e3) {
                    e3.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Empties seats 1 to 3 only. Seat 0 keeps its content until refreshPlayerViews writes it
     * again.
     */
    void clearOtherPlayers() {
        for (int i = 1; i < avatarViews.length; i++) {
            chipViews[i].setText("");
            nameViews[i].setText("");
            coinViews[i].setVisibility(View.GONE);
            avatarViews[i].setImageResource(-1);
        }
    }

    /**
     * Ends any room: it clears players and the seat number, drops queued handler messages, and
     * closes and nulls the server and client so later null checks see no room.
     */
    void resetRoomState() {
        players.clear();
        SeatCounter.count = 0;
        isServer = false;
        cancelHandlerCallbacks();
        if (gameServer != null) {
            gameServer.close();
            gameServer = null;
        }
        if (gameClient != null) {
            gameClient.close();
            gameClient = null;
        }
    }

    /**
     * Clears the marks, then clicks seat 1 so the partner listener picks it again when its
     * conditions hold, broadcasting event 23.
     */
    void resetPartnerSelection() {
        for (int i = 0; i < partnerMarks.length; i++) {
            findViewById(R.id.tv_select_your_partner).setVisibility(View.INVISIBLE);
            partnerMarks[i].setVisibility(View.GONE);
        }
        userFrames[1].performClick();
    }

    /**
     * Leaves for good: it closes a running game, resets the shared room state and finishes with
     * the slide-out animation.
     */
    public void leaveRoom() {
        resetActionButton();
        if (Playing_Multiplayer.getInstance() != null) {
            Playing_Multiplayer.getInstance().closeActivity();
        }
        resetRoomState();
        finish();
        overridePendingTransition(0, R.anim.intoright);
    }

    /**
     * A stored process id of 0 counts as unset. Any other stored id that differs from the current
     * one, for example 1234 stored and 5678 now, finishes all activities and starts Splash over.
     * Returning true tells the caller to stop.
     */
    public boolean checkPidChanged() {
        if (GamePreferences.getProcessId() == 0 || GamePreferences.getProcessId() == android.os.Process.myPid()) {
            return false;

        } else {
            Log.d(logTag, "MyPIDisChanged: ---------------------->");
            finishAffinity();
            startActivity(new Intent(getApplicationContext(), Splash.class));
            return true;
        }
    }

    /**
     * Steps cardCountIndex by one within 0 to 4; minus at 0 and plus at 4 only play the sound.
     * From index 2, plus gives 3, which is shown as "14 Card" and saved.
     */
    void changeCardCount(boolean plus) {
        SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
        if ((plus || cardCountIndex != 0) && (!plus || cardCountIndex != cardOptions.length - 1)) {
            cardCountIndex = plus ? cardCountIndex + 1 : cardCountIndex - 1;
            cardDealtText.setText(cardOptions[cardCountIndex] + " Card");
            selectedCardCount = cardOptions[cardCountIndex];
            cardDealtValueText.setText(cardOptions[cardCountIndex] + " Card");
            GamePreferences.setCardDealtListView(cardCountIndex);
        }
    }

    /**
     * Opens cls with the store, ad and home extras and the slide-in animation.
     */
    public void openActivity(Class<?> cls, boolean premium, boolean from_game, int home) {
        Intent intent = new Intent(getApplicationContext(), cls);
        intent.putExtra("IsCoinsStore", premium);
        intent.putExtra("showads", from_game);
        intent.putExtra("Home", home);
        startActivity(intent);
        overridePendingTransition(R.anim.outfromleft, 0);
    }

    /**
     * Out-of-coins popup whose text depends on whether this device is hosting or joining. "BUY
     * COINS" clears HomeScreen.outOfCoinsPending and opens CoinMarket with the coin-store flag
     * set.
     */
    void showOutOfCoinsDialog(boolean isHost) {
        new PopupDialog(this, PopupType.OUT_OF_COINS,
                        isHost
                                ? getResources().getString(R.string.server_outOfCoin)
                                : getResources().getString(R.string.client_outOfCoin))
                .setLeftButtonAction("CANCEL", new PopupDialog.PopupAction() {
                    @Override
                    public void onAction(View view, Dialog dialog) {
                        onResume();
                        dialog.dismiss();
                    }
                })
                .setRightButtonAction("BUY COINS", new PopupDialog.PopupAction() {
                    @Override
                    public void onAction(View view, Dialog dialog) {
                        dialog.cancel();
                        HomeScreen.outOfCoinsPending = false;
                        openActivity(CoinMarket.class, true, true, 0);
                    }
                })
                .show2();
    }

    /**
     * Builds five characters. Each is chosen by coin flip as a lowercase letter (97 + 0..25 is
     * 'a'..'z') or a digit 0..9, and the result is uppercased at the end, giving ids such as
     * "K3P9A".
     */
    public String generateRoomId() {
        StringBuffer randStr = new StringBuffer("");
        for (int i = 0; i < 5; i++) {
            if (new Random().nextBoolean()) {
                randStr.append((char) (new Random().nextInt(26) + 97));
            } else {
                randStr.append(new Random().nextInt(10));
            }
        }
        return String.valueOf(randStr).toUpperCase();
    }

    /**
     * Sizes the connection sheet from screen height rather than width. Each button height is
     * scaleHeight(370) × 40 ÷ 350; with a screen height of 1080 that is 555 × 40 ÷ 350 = 63 px.
     */
    void setupBottomSheet() {

        View bottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheet.getLayoutParams().width = scaleHeight(350);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        findViewById(R.id.btn_msg).getLayoutParams().height = scaleHeight(370) * 40 / 350;
        ((TextView) findViewById(R.id.btn_msg)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(18));
        findViewById(R.id.btn_hotspot).getLayoutParams().height = scaleHeight(370) * 40 / 350;
        ((TextView) findViewById(R.id.btn_hotspot)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(18));
        findViewById(R.id.btn_wifi).getLayoutParams().height = scaleHeight(370) * 40 / 350;
        ((TextView) findViewById(R.id.btn_wifi)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(18));
        LinearLayout.LayoutParams btn_cancel = (LinearLayout.LayoutParams) findViewById(R.id.btn_cancel).getLayoutParams();
        btn_cancel.height = scaleHeight(350) * 40 / 350;
        btn_cancel.topMargin = btn_cancel.bottomMargin = scaleHeight(350) * 10 / 350;
        ((TextView) findViewById(R.id.btn_cancel)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(18));
        // Tapping the surrounding layout hides the sheet, as does each sheet button after its
        // action.
        findViewById(R.id.coordinatorLayout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        // Opens the system tethering screen by explicit class name.
        findViewById(R.id.btn_hotspot).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClassName("com.android.settings", "com.android.settings.TetherSettings");
                startActivity(i);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        findViewById(R.id.btn_wifi).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the Wi-Fi settings screen through its intent action.
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Taps within 600 ms of the last accepted one are ignored.
        if (SystemClock.elapsedRealtime() - lastClickTime < 600) return;
        lastClickTime = SystemClock.elapsedRealtime();

        if (view.getId() == R.id.createroomBtn) {
            SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
            // Without Wi-Fi or a hotspot, the sheet is raised and nothing else happens. Otherwise
            // resetGamePreferences must run before setupOptionListeners, which reads those values
            // back.
            if (isWifiReady()) {
                slidePanels(R.id.frmCreateOrJoin, R.id.frmCreateRoom, "Create room");
                ((SeekBar) findViewById(R.id.seekbar_multi)).setProgress(0);
                resetGamePreferences();
                setupOptionListeners();
                // Clears any earlier room before a new one is configured.
                resetRoomState();
            }

        } else if (view.getId() == R.id.joinRoomBtn) {
            SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
            // Starts discovery on a cleared list; found rooms come back as message 132.
            if (isWifiReady()) {
                findViewById(R.id.tvRooms).setVisibility(View.VISIBLE);
                slidePanels(R.id.frmCreateOrJoin, R.id.frmSearchRoom, "select room");
                roomList.removeAllViews();
                nsdHelper.startDiscovery();
            }

        } else if (view.getId() == R.id.btnClose) {
            SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
            // Close acts on the first visible panel in this order: leave the activity, go back
            // from settings, tear down the hosted room, stop searching, or leave help.
            if (findViewById(R.id.frmCreateOrJoin).getVisibility() == View.VISIBLE) {
                finish();
                overridePendingTransition(0, R.anim.intoright);

            } else if (findViewById(R.id.frmCreateRoom).getVisibility() == View.VISIBLE) {
                fadePanels(R.id.frmCreateRoom, R.id.frmCreateOrJoin, "Create or join");

            } else if (findViewById(R.id.frmCreateRoom2).getVisibility() == View.VISIBLE) {
                // Tearing down a hosted room resets the seats and the button, unregisters the
                // service and clears the marks of seats 1 to 3.
                for (int i = 0; i < avatarViews.length; i++) userFrames[i].setEnabled(true);
                resetRoomState();
                resetActionButton();
                actionButton.setText("Create");
                nsdHelper.unregister();
                for (int i = 0; i < partnerMarks.length; i++) {
                    findViewById(R.id.tv_select_your_partner).setVisibility(View.INVISIBLE);
                    partnerMarks[i].setVisibility(View.GONE);
                    avatarViews[i + 1].setImageResource(-1);
                }
                fadePanels(R.id.frmCreateRoom2, R.id.frmCreateOrJoin, "Create or join");

            } else if (findViewById(R.id.frmSearchRoom).getVisibility() == View.VISIBLE) {
                fadePanels(R.id.frmSearchRoom, R.id.frmCreateOrJoin, "Create or join");
                // Leaving the search stops discovery and drops the listed rows.
                nsdHelper.stopDiscovery();
                roomList.removeAllViews();
                resetRoomState();

            } else if (findViewById(R.id.lin_help).getVisibility() == View.VISIBLE) {
                fadePanels(R.id.lin_help, R.id.frmCreateOrJoin, "Create or join");
            }

        } else if (view.getId() == R.id.btnCreateRoomPopup1) {
            for (int i = 0; i < avatarViews.length; i++) userFrames[i].setEnabled(true);
            SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
            // A new room id is made each time the settings are confirmed.
            roomId = generateRoomId();
            ((TextView) findViewById(R.id.tv_value_ri)).setText(roomId);
            // The host needs at least the chosen stake in coins. Otherwise a coin converter or the
            // out-of-coins popup is offered, and no room is created.
            if (bootValues[sliderIndex] > GamePreferences.getCoins()) {
                int steps = ItemCatalog.countStepsToTarget(AppUtils.bootValue);
                if (steps > 0) {
                    new CoinsConverterDialog(this)
                            .setDiamondCount(steps)
                            .setCloseListener(new AdCompletionListener() {
                                @Override
                                public void onComplete() {
                                    // The converter's close listener uses a 500 ms hold-off
                                    // against the shared lastClickTime.
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    showOutOfCoinsDialog(true);
                                }
                            });
                } else {
                    showOutOfCoinsDialog(true);
                }

            } else {
                // With enough coins, only the local seat is shown, the room panel opens and the
                // room is registered for discovery.
                clearOtherPlayers();
                refreshPlayerViews();
                slidePanels(R.id.frmCreateRoom, R.id.frmCreateRoom2, "create room");
                nsdHelper.register();
            }

        } else if (view.getId() == R.id.btn_share) {
            SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
            // Shares plain text through an ACTION_SEND intent, with the package name built into
            // the message.
            String shareMsg = "Download Most Amazing Canasta Game to Improve Your Judgement Skills :  http://play.google.com/store/apps/details?id=" + getPackageName();
            Intent sendIntent = new Intent();
            sendIntent.putExtra("android.intent.extra.SUBJECT", " Canasta For Android v-" + "3.4.6");
            sendIntent.setAction("android.intent.action.SEND");
            sendIntent.putExtra("android.intent.extra.TEXT", shareMsg);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);

        } else if (view.getId() == R.id.btn_help) {
            SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
            slidePanels(R.id.frmCreateOrJoin, R.id.lin_help, "How to connect");

        } else if (view.getId() == actionButton.getId()) {
            SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
            // The host needs at least one client. Starting sends event 42 with "ed" true and this
            // seat as "ui", then runs the local countdown with the button locked.
            if (isServer) {
                if (gameServer == null || gameServer.getClients().size() <= 0) {
                    Toast.makeText(this, "Minimum 2 players required for multiplayer game", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject o = new JSONObject();
                        o.put("ui", SeatCounter.count);
                        o.put("ed", true);
                        eventSender.send(42, o);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startCountdown();
                    actionButton.setEnabled(false);
                }
            } else {
                // For a client this button is Leave. It tears down the connection and discovery,
                // returns to the first panel and turns the button back into the green create
                // button.
                for (int i = 0; i < avatarViews.length; i++) {
                    userFrames[i].setEnabled(true);
                }
                findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
                resetRoomState();
                resetActionButton();
                nsdHelper.stopDiscovery();
                nsdHelper.unregister();
                fadePanels(R.id.frmCreateRoom2, R.id.frmCreateOrJoin, "create or join");
                for (int i = 0; i < partnerMarks.length; i++) {
                    findViewById(R.id.tv_select_your_partner).setVisibility(View.INVISIBLE);
                    partnerMarks[i].setVisibility(View.GONE);
                    avatarViews[i + 1].setImageResource(-1);
                }
                actionButton.setBackgroundResource(R.drawable.click_btn_green_squre);
                actionButton.setText(getResources().getString(R.string.mp_CreateNow));
                actionButton.setOutlineColor(getResources().getColor(R.color.btnOuterGreen));
            }
        }
    }

    /**
     * Dismisses the loader, cancels a running countdown and resets discovery before the activity
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (loader != null) loader.dismissLoader();
        if (isCountingDown && countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (nsdHelper != null) nsdHelper.reset();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns early when checkPidChanged restarted the app. Otherwise it clears isStopped and
     * makes this activity current again for ItemCatalog and AppUtils.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (checkPidChanged()) {
            return;
        }
        Log.d("_MultiPlayer___", "onResume: ");
        isStopped = false;

        ItemCatalog.activity = this;
        AppUtils.currentActivity = this;
        SoundManager.getInstance(this).resumeBackgroundMusic();
    }

    /**
     * Marks the activity as stopped; a countdown or game start in progress sees this and leaves
     * the room.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("_MultiPlayer___", "onStop: ");
        isStopped = true;

        if (loader != null) loader.dismissLoader();
    }

    /**
     * Reapplies the screen flags each time the window gains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= 19 && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
            if (Build.VERSION.SDK_INT >= 28) {
                getWindow().getAttributes().layoutInDisplayCutoutMode = 2;
            }
        }
    }

    /**
     * The body is empty, so the back key does nothing here; btnClose handles going back.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * Rebuilds the list from the service names. Each name is split on "_0_", and fields 1 to 9 are
     * read: room id, stake index, card count, canastas, cards drawn, final score in thousands, and
     * three "0"/"1" toggles. So "r_0_K3P9A_0_3_0_13_0_1_0_2_0_5_0_1_0_0_0_1" shows room K3P9A,
     * 500, 13 Card, 1 Canasta, 2 Card, 5K Point, joker On, pile Off, onto On.
     */
    void showRoomList(ArrayList<NsdServiceInfo> roomList) {

        LayoutInflater inflater = LayoutInflater.from(this);
        this.roomList.removeAllViews();
        for (int i = 0; i < roomList.size(); i++) {
            String[] roomConfig = roomList.get(i).getServiceName().split("_0_");
            // A non-numeric stake field throws NumberFormatException, and a name with fewer than
            // ten fields throws on the first missing index; neither is caught here. Rooms with an
            // out-of-range stake index are left out.
            int selectedBootIndex = Integer.parseInt(roomConfig[2]);
            if (selectedBootIndex >= 0 && selectedBootIndex < bootValues.length) {
                // A valid room hides the empty-room text, though a room with an empty id shows it
                // again below.
                findViewById(R.id.tvRooms).setVisibility(View.GONE);

                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_roomselect, null, false);
                Multiplayer.this.roomList.addView(layout);
                LinearLayout llMain = layout.findViewById(R.id.llMain);
                LinearLayout.LayoutParams llMainParams = (LinearLayout.LayoutParams) llMain.getLayoutParams();
                llMainParams.height = scaleWidth(130);
                // Rows keep the same 751:130 shape as the host's options row.
                llMainParams.width = 751 * llMainParams.height / 130;
                int margin_item_room = scaleWidth(5);
                llMainParams.setMargins(0, margin_item_room, 0, margin_item_room);

                //========tv_roomId,tv_bootValue,tv_cardDealt,tv_canastaNeeded,tv_cardDrawn,tv_finalScore,tv_jokerCanasta
                TextView[] tv_2 = new TextView[]{
                        (TextView) layout.findViewById(R.id.tv_roomId),
                        (TextView) layout.findViewById(R.id.tv_bootValue),
                        (TextView) layout.findViewById(R.id.tv_cardDealt),
                        (TextView) layout.findViewById(R.id.tv_canastaNeeded),
                        (TextView) layout.findViewById(R.id.tv_cardDrawn),
                        (TextView) layout.findViewById(R.id.tv_finalScore),
                        (TextView) layout.findViewById(R.id.tv_jokerCanasta)
                };
                for (int j = 0; j < 7; j++) {
                    tv_2[j].setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
                    tv_2[j].setTypeface(AppUtils.typeface);
                }
                TextView tv_ontoCanasta = layout.findViewById(R.id.tv_ontoCanasta);
                int margin_top_ontoCanasta = scaleWidth(2);
                tv_ontoCanasta.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(10));
                tv_ontoCanasta.setTypeface(AppUtils.typeface);

                TextView tv_pileFrozen = layout.findViewById(R.id.tv_pileFrozen);
                tv_pileFrozen.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(12));
                tv_pileFrozen.setTypeface(AppUtils.typeface);

                ((TextView) findViewById(R.id.tvRooms)).setTypeface(AppUtils.typeface);
                if (roomConfig[1].equals("")) {
                    Log.d("Testing___", "UpdateScrollview: true------>");
                    findViewById(R.id.tvRooms).setVisibility(View.VISIBLE);

                } else {
                    Log.d("Testing___", "UpdateScrollview: false------>");
                    findViewById(R.id.tvRooms).setVisibility(View.GONE);
                }
                int margin_top_roomid = scaleWidth(2);
                TextView search_roomId = layout.findViewById(R.id.search_roomId);
                search_roomId.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
                search_roomId.setTypeface(AppUtils.typeface);
                search_roomId.setText(roomConfig[1]);

                LinearLayout.LayoutParams imgCoinLp = (LinearLayout.LayoutParams) layout.findViewById(R.id.imgCoin).getLayoutParams();
                int coinChipSize = scaleWidth(14);
                imgCoinLp.width = coinChipSize;
                imgCoinLp.height = coinChipSize;
                imgCoinLp.rightMargin = 3 * coinChipSize / 14;

                TextView search_bootValue = layout.findViewById(R.id.search_bootValue);
                search_bootValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
                search_bootValue.setTypeface(AppUtils.typeface);
                search_bootValue.setText(AppUtils.formatCompact(false, bootValues[Integer.parseInt(roomConfig[2])]));

                TextView search_cardDealt = layout.findViewById(R.id.search_cardDealt);
                search_cardDealt.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
                search_cardDealt.setTypeface(AppUtils.typeface);
                search_cardDealt.setText(roomConfig[3] + " Card");

                TextView search_canastaNeeded = layout.findViewById(R.id.search_canastaNeeded);
                search_canastaNeeded.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
                search_canastaNeeded.setTypeface(AppUtils.typeface);
                search_canastaNeeded.setText(roomConfig[4] + " Canasta");

                TextView search_cardDrawn = layout.findViewById(R.id.search_cardDrawn);
                search_cardDrawn.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
                search_cardDrawn.setTypeface(AppUtils.typeface);
                search_cardDrawn.setText(roomConfig[5] + " Card");

                TextView search_finalScore = layout.findViewById(R.id.search_finalScore);
                search_finalScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(14));
                search_finalScore.setTypeface(AppUtils.typeface);
                search_finalScore.setText(roomConfig[6] + "K Point");

                TextView search_jokerCanasta = layout.findViewById(R.id.search_jokerCanasta);
                search_jokerCanasta.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(18));
                search_jokerCanasta.setTypeface(AppUtils.typeface);
                // Any value other than "0" counts as On, here and in the two toggles below.
                if (roomConfig[7].equals("0")) {
                    search_jokerCanasta.setText("Off");
                } else {
                    search_jokerCanasta.setText("On");
                }

                TextView search_pileFrozen = layout.findViewById(R.id.search_pileFrozen);
                search_pileFrozen.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(18));
                search_pileFrozen.setTypeface(AppUtils.typeface);
                if (roomConfig[8].equals("0")) {
                    search_pileFrozen.setText("Off");
                } else {
                    search_pileFrozen.setText("On");
                }

                TextView search_ontoCanasta = layout.findViewById(R.id.search_ontoCanasta);
                search_ontoCanasta.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(18));
                search_ontoCanasta.setTypeface(AppUtils.typeface);
                if (roomConfig[9].equals("0")) {
                    search_ontoCanasta.setText("Off");
                } else {
                    search_ontoCanasta.setText("On");
                }

                TextView btnJoinRoom = layout.findViewById(R.id.btnJoinRoom);
                int btnJoinRoom_h = scaleWidth(45);
                LinearLayout.LayoutParams btnJoinRoomLp = (LinearLayout.LayoutParams) btnJoinRoom.getLayoutParams();
                btnJoinRoomLp.height = btnJoinRoom_h;
                btnJoinRoomLp.width = btnJoinRoom_h * 80 / 45;

                btnJoinRoom.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(18));
                btnJoinRoom.setTypeface(AppUtils.typeface);
                btnJoinRoom.setPadding(0, 0, 0, scaleWidth(3));

                btnJoinRoom.setEnabled(true);


                // Inside this listener, roomList is the method's parameter of services, which
                // shadows the roomList layout field.
                final int roomIndex = i;
                btnJoinRoom.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Join taps have a 700 ms hold-off that shares lastClickTime with onClick.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 700) return;
                        lastClickTime = SystemClock.elapsedRealtime();
                        // While joining, the close button is hidden and the seat frames are
                        // locked, so a client cannot pick a partner.
                        findViewById(R.id.btnClose).setVisibility(View.GONE);
                        for (int i = 0; i < avatarViews.length; i++) {
                            userFrames[i].setEnabled(false);
                        }
                        SoundManager.getInstance(Multiplayer.this).playSound(SoundManager.buttonClickSoundId);
                        // The room's fields fill the summary labels the same way as the list row
                        // above.
                        roomIdText.setText(roomConfig[1]);
                        sliderIndex = Integer.parseInt(roomConfig[2]);
                        AppUtils.bootValue = bootValues[sliderIndex];
                        bootValueText.setText(AppUtils.formatCompact(false, bootValues[sliderIndex]));
                        cardDealtValueText.setText(roomConfig[3] + " Card");
                        canastaValueText.setText(roomConfig[4] + " Canasta");
                        cardDrawnValueText.setText(roomConfig[5] + " Card");
                        finalScoreValueText.setText(roomConfig[6] + "K Point");

                        if (roomConfig[7].equals("0")) {
                            jokerValueText.setText("Off");
                        } else {
                            jokerValueText.setText("On");
                        }
                        if (roomConfig[8].equals("0")) {
                            pileValueText.setText("Off");
                        } else {
                            pileValueText.setText("On");
                        }
                        if (roomConfig[9].equals("0")) {
                            ontoValueText.setText("Off");
                        } else {
                            ontoValueText.setText("On");
                        }
                        // The same coin rule as hosting applies: the stake must be affordable
                        // before connecting.
                        if (bootValues[sliderIndex] > GamePreferences.getCoins()) {
                            int steps = ItemCatalog.countStepsToTarget(AppUtils.bootValue);
                            if (steps > 0) {
                                new CoinsConverterDialog(Multiplayer.this)
                                        .setDiamondCount(steps)
                                        .setCloseListener(new AdCompletionListener() {
                                            @Override
                                            public void onComplete() {
                                                if (SystemClock.elapsedRealtime() - lastClickTime < 500)
                                                    return;
                                                lastClickTime = SystemClock.elapsedRealtime();
                                                showOutOfCoinsDialog(false);
                                            }
                                        });
                            } else {
                                showOutOfCoinsDialog(false);
                            }

                        } else {
                            // The port is stored statically and the client connects to the
                            // service's host address. onConnected turns the action button into a
                            // red Leave button and keeps the loader up until room info (event 2)
                            // dismisses it.
                            NetworkDiscovery.PORT = roomList.get(roomIndex).getPort();
                            loader.showLoader();
                            gameClient = new SocketClient(roomList.get(roomIndex).getHost(), new ConnectionOwner() {
                                public void onConnected() {
                                    // Called on the socket thread: the views change on the UI thread.
                                    runOnUiThread(() -> {
                                    ToastUtil.showToast(Multiplayer.this, "Connection Successfully", Toast.LENGTH_SHORT);

                                    actionButton.setBackgroundResource(R.drawable.click_btn_red_squre);
                                    actionButton.setText(Multiplayer.this.getResources().getString(R.string.pl_T_leave));
                                    actionButton.setOutlineColor(Multiplayer.this.getResources().getColor(R.color.btnOuterRed));
                                    Multiplayer.this.loader.showLoader();
                                    });
                                }

                            });
                            gameClient.start();
                        }
                    }
                });
            }
        }
    }
}
