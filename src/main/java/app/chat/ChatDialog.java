package app.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlario.canasta.Playing_Multiplayer;
import com.dorlario.canasta.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Objects;

import utility.AppUtils;
import utility.RadioButtonOutline;
import utility.SoundManager;
import utility.TextViewOutline;

public class ChatDialog extends Dialog implements View.OnFocusChangeListener {

    private final ChatListener listener;
    private RecyclerView chatRecycler;
    private EditText chatInput;
    private TextView counter;
    private ArrayList<ChatMessage> messages;
    private ChatAdapter chatAdapter;
    private Playing_Multiplayer activity;
    private InputMethodManager inputMethodManager;

    private int unreadCount;
    private long lastClickTime = 0;

    public ChatDialog(Playing_Multiplayer activity, TextView counter, ChatListener listener) {
        super(activity, R.style.Theme_Transparent);
        this.activity = activity;
        this.listener = listener;
        this.counter = counter;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_layout_chat);

        setCancelable(false);
        if (getWindow() != null) {
            getWindow().getAttributes().windowAnimations = R.style.UpDownInterpolatorAnimation;
        }

        setupWindowFlags();

        layoutViews();
        showCount(0);
        loadTemplets();
        loadEmojis();

    }

    public interface ChatListener {
        void onMessageSent(String message);
        void onEmojiSelected(String emoji);
        void onDismiss();
    }

    // Updates the unread-message badge shown outside the dialog.
    private void showCount(int show) {
        this.unreadCount = show;
        counter.setText(String.valueOf(show));
        counter.setVisibility(View.VISIBLE);
    }

    private void refreshAndScroll() {
        if (!this.isShowing()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatAdapter.notifyDataSetChanged();
                chatAdapter.scrollTo(chatAdapter.getItemCount() - 1);
            }
        });
    }

    private void layoutViews() {

        findViewById(R.id.linMain).getLayoutParams().height = scale(404);
        findViewById(R.id.linMain).getLayoutParams().width = findViewById(
                R.id.linMain).getLayoutParams().height * 780 / 404;

        findViewById(R.id.lin_main).getLayoutParams().height = scale(404);
        findViewById(R.id.lin_main).getLayoutParams().width = findViewById(
                R.id.lin_main).getLayoutParams().height * 719 / 404;


        findViewById(R.id.frmTop).getLayoutParams().height = this.scale(45);

        ((TextViewOutline) findViewById(R.id.img_tableChat_txt)).setTypeface(AppUtils.typeface);
        ((TextViewOutline) findViewById(R.id.img_tableChat_txt)).setTextSize(0, this.scale(25));
        findViewById(R.id.img_tableChat_txt).getLayoutParams().height = scale(42);
        findViewById(R.id.img_tableChat_txt).getLayoutParams().width = findViewById(
                R.id.img_tableChat_txt).getLayoutParams().height * 136 / 42;

        findViewById(R.id.img_close).getLayoutParams().height = scale(50);
        findViewById(R.id.img_close).getLayoutParams().width = findViewById(
                R.id.img_close).getLayoutParams().height * 58 / 50;
        ((LinearLayout.LayoutParams) findViewById(R.id.img_close).getLayoutParams())
                .topMargin = findViewById(R.id.img_close).getLayoutParams().height * 50 / 50;
        ((LinearLayout.LayoutParams) findViewById(R.id.img_close).getLayoutParams())
                .leftMargin = findViewById(R.id.img_close).getLayoutParams().height * -12 / 50;



        ((LinearLayout.LayoutParams) findViewById(
                R.id.lin_inner).getLayoutParams()).setMargins(this.scale(22), 0, this.scale(22), this.scale(25));


        ((LinearLayout.LayoutParams) findViewById(
                R.id.frmEmoji).getLayoutParams()).width = scale(198);
        ((LinearLayout.LayoutParams) findViewById(R.id.frmEmoji).getLayoutParams()).setMargins(
                this.scale(10),
                this.scale(10),
                this.scale(10),
                this.scale(10));

        ((LinearLayout) findViewById(R.id.linEmoji)).setPadding(
                0,
                this.scale(40),
                0,
                0);
        ((RecyclerView) findViewById(R.id.emoji_recyclerview)).setPadding(
                this.scale(5),
                this.scale(5),
                this.scale(5),
                this.scale(5));
        ((RecyclerView) findViewById(R.id.templet_recyclerview)).setPadding(
                this.scale(5),
                this.scale(5),
                this.scale(5),
                this.scale(5));


        findViewById(R.id.radioGroup).getLayoutParams().height = scale(40);

        RadioButtonOutline emojiTab = findViewById(R.id.rbuttonEmoji);
        emojiTab.setTypeface(AppUtils.typeface);
        emojiTab.setTextSize(0, scale(16));

        RadioButtonOutline templetTab = findViewById(R.id.rbuttonTemplat);
        templetTab.setTypeface(AppUtils.typeface);
        templetTab.setTextSize(0, scale(16));





        ((LinearLayout.LayoutParams) findViewById(
                R.id.linChat).getLayoutParams()).setMargins(
                this.scale(10),
                this.scale(10),
                this.scale(10),
                this.scale(10));

        ((LinearLayout.LayoutParams) findViewById(R.id.chat_recyclerview).getLayoutParams()).topMargin = this.scale(10);
        ((RecyclerView) findViewById(R.id.chat_recyclerview)).setPadding(
                this.scale(5),
                this.scale(5),
                this.scale(5),
                this.scale(5));


        ((LinearLayout.LayoutParams) findViewById(
                R.id.lin_edittext).getLayoutParams()).leftMargin = this.scale(5);

        ((LinearLayout.LayoutParams) findViewById(
                R.id.lin_edittext).getLayoutParams()).bottomMargin = this.scale(10);

        ((EditText) findViewById(R.id.chat_ed)).setPadding(this.scale(10), 0, this.scale(10), 0);
        ((EditText) findViewById(R.id.chat_ed)).setTextSize(0, this.scale(20));
        ((EditText) findViewById(R.id.chat_ed)).setTypeface(AppUtils.typeface);

        findViewById(R.id.send_btn).getLayoutParams().height = scale(37);
        findViewById(R.id.send_btn).getLayoutParams().width = findViewById(
                R.id.send_btn).getLayoutParams().height * 64 / 37;
        ((LinearLayout.LayoutParams) findViewById(
                R.id.send_btn).getLayoutParams()).leftMargin = findViewById(
                R.id.send_btn).getLayoutParams().height * 5 / 37;
        ((LinearLayout.LayoutParams) findViewById(
                R.id.send_btn).getLayoutParams()).rightMargin = findViewById(
                R.id.send_btn).getLayoutParams().height * 10 / 37;

        chatRecycler = findViewById(R.id.chat_recyclerview);
        messages = new ArrayList<>();
        chatInput = findViewById(R.id.chat_ed);
        chatInput.setOnFocusChangeListener(this);


        inputMethodManager = (InputMethodManager) this.activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) inputMethodManager.showSoftInput(chatInput, 0);

        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);

                String message = chatInput.getText().toString().trim();
                if (message.length() > 0) {
                    chatInput.setText("");
                    chatInput.clearFocus();
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
                    }
                    if (listener != null) listener.onMessageSent(message);
                }
            }
        });

        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);

                dismissDialog();
            }
        });

        chatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) && ((event == null) || (!event.isShiftPressed()))) {
                    findViewById(R.id.send_btn).performClick();
                }
                return false;
            }
        });



        findViewById(R.id.rbuttonTemplat).performClick();
        ((RadioGroup) findViewById(R.id.radioGroup)).setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        if (checkedId == R.id.rbuttonEmoji) {
                            emojiTab.setOutlineColor(getContext().getResources().getColor(R.color.tabPinkColor));
                            templetTab.setOutlineColor(getContext().getResources().getColor(R.color.GamePlayed));
                            if (((RecyclerView) findViewById(
                                    R.id.emoji_recyclerview)).getAdapter() != null) {
                                ((RecyclerView) findViewById(R.id.emoji_recyclerview)).scrollToPosition(0);
                                findViewById(R.id.emoji_recyclerview).setVisibility(View.VISIBLE);
                                findViewById(R.id.templet_recyclerview).setVisibility(View.GONE);


                            }
                        } else if (checkedId == R.id.rbuttonTemplat) {
                            templetTab.setOutlineColor(getContext().getResources().getColor(R.color.tabPinkColor));
                            emojiTab.setOutlineColor(getContext().getResources().getColor(R.color.GamePlayed));
                            if (((RecyclerView) findViewById(
                                    R.id.templet_recyclerview)).getAdapter() != null) {
                                ((RecyclerView) findViewById(
                                        R.id.templet_recyclerview)).scrollToPosition(0);
                                findViewById(R.id.templet_recyclerview).setVisibility(View.VISIBLE);
                                findViewById(R.id.emoji_recyclerview).setVisibility(View.GONE);

                            }

                        }
                    }
                });


        chatRecycler.setLayoutManager(
                new LinearLayoutManager(activity.getApplicationContext(),
                        RecyclerView.VERTICAL,
                        false));
        chatAdapter = new ChatAdapter(messages);
        chatRecycler.setAdapter(chatAdapter);



    }

    private Bitmap decodeBase64Bitmap(String base64String) {
        byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private int scale(int i) {
        return AppUtils.getInstance().screenWidth * i / AppUtils.getInstance().getAdjustedHeight();
    }

    // Immersive full screen; re-applied whenever the system bars come back.
    private void setupWindowFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Objects.requireNonNull(getWindow()).getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    getWindow().getAttributes()
                                            .layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                                }
                            }
                        }
                    });


        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;

        }
    }


    void loadTemplets() {
        String[] templets = activity.getResources().getStringArray(R.array.TempletsStrings);

        RecyclerView recyclerView = findViewById(R.id.templet_recyclerview);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(activity.getApplicationContext(),
                        RecyclerView.VERTICAL,
                        false));
        recyclerView.setAdapter(new TempletAdapter(templets));
    }

    public void clearMessages() {
        messages.clear();
    }

    public void dismissDialog() {
        if (isShowing())
            dismiss();
        if (listener != null) listener.onDismiss();
    }

    // Collects emoji_1, emoji_2, ... until the next drawable does not exist.
    void loadEmojis() {
        ArrayList<String> emojiNames = new ArrayList<>();
        while (activity.getResources()
                .getIdentifier("emoji_" + (emojiNames.size() + 1),
                        "drawable",
                        activity.getPackageName()) != 0) {
            emojiNames.add("emoji_" + (emojiNames.size() + 1));

        }

        ((RecyclerView) findViewById(R.id.emoji_recyclerview)).setLayoutManager(
                new GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false));
        ((RecyclerView) findViewById(R.id.emoji_recyclerview)).setAdapter(
                new EmojiAdapter(emojiNames));


    }

    public void showDialog() {
        showCount(0);
        if (activity.isFinishing() || isShowing()) return;
        if (getWindow() != null) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        show();

        chatInput.clearFocus();
        if (getWindow() != null) {
            getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        refreshAndScroll();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.scrollTo(chatAdapter.getItemCount() - 1);
                }
            }, 400);
        }
    }

    public void addMessage(ChatMessage e) {
        messages.add(e);
        if (!e.isMine() && !isShowing()) showCount(unreadCount + 1);
        refreshAndScroll();
    }

    public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<ChatMessage> messages;

        ChatAdapter(ArrayList<ChatMessage> messages) {
            this.messages = messages;
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            ChatMessage message = messages.get(position);
            return message.isMine() ? 1 : 0;
        }

        class ChatViewHolder extends RecyclerView.ViewHolder {
            RoundedImageView avatarView;
            TextView nameView, messageView;

            ChatViewHolder(@NonNull View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.ivProfile);
                avatarView.setPadding(scale(7), scale(7), scale(7), scale(7));
                nameView = itemView.findViewById(R.id.tvName);
                messageView = itemView.findViewById(R.id.tvchat);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ChatMessage chatMessage = messages.get(position);
            ChatViewHolder cvh = (ChatViewHolder) holder;

            cvh.avatarView.getLayoutParams().width = cvh.avatarView.getLayoutParams().height = scale(
                    56);
            cvh.nameView.getLayoutParams().height = scale(18);
            cvh.nameView.getLayoutParams().width = cvh.nameView.getLayoutParams().height * 60 / 18;
            cvh.nameView.setTextSize(0, scale(12));
            cvh.nameView.setTypeface(AppUtils.typeface);
            cvh.nameView.setSelected(true);


            int seatIndex = activity.seatOrder[chatMessage.getType()];
            if (seatIndex == 0 || seatIndex == 2) {
                ((LinearLayout.LayoutParams) cvh.messageView.getLayoutParams()).rightMargin = scale(
                        10);
                ((LinearLayout.LayoutParams) cvh.messageView.getLayoutParams()).bottomMargin = scale(
                        5);
                cvh.messageView.setTextSize(0, scale(14));
                cvh.messageView.setTypeface(AppUtils.typeface);
                cvh.avatarView.setBackgroundResource(R.drawable.sc_green_ring);
            } else {
                ((LinearLayout.LayoutParams) cvh.messageView.getLayoutParams()).leftMargin = scale(
                        10);
                ((LinearLayout.LayoutParams) cvh.messageView.getLayoutParams()).bottomMargin = scale(
                        5);
                cvh.messageView.setTextSize(0, scale(14));
                cvh.messageView.setTypeface(AppUtils.typeface);
                cvh.avatarView.setBackgroundResource(R.drawable.sc_red_ring);
            }

            cvh.avatarView.setImageDrawable(new BitmapDrawable(
                    activity.getResources(),
                    decodeBase64Bitmap(chatMessage.getAvatar())));
            cvh.messageView.setText(chatMessage.getMessage());
            cvh.nameView.setText(chatMessage.getName());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(
                    viewType == 1 ? R.layout.item_chat_user : R.layout.item_chat_opponent,
                    parent,
                    false);
            return new ChatViewHolder(view);
        }

        void scrollTo(int pos) {
            if (pos > 0) chatRecycler.scrollToPosition(pos);
        }
    }

    class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {
        ArrayList<String> emojiNames;
        FrameLayout.LayoutParams itemParams;

        public EmojiAdapter(ArrayList<String> emojiNames) {
            this.emojiNames = emojiNames;
        }

        @NonNull
        @Override
        public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EmojiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji_chat, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
            itemParams = ((FrameLayout.LayoutParams) holder.itemView.findViewById(
                    R.id.frm_main).getLayoutParams());
            itemParams.width = itemParams.height = scale(57);
            holder.image.setImageResource(activity.getResources().getIdentifier(
                    emojiNames.get(position),
                    "drawable",
                    activity.getPackageName()));


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
                    lastClickTime = SystemClock.elapsedRealtime();
                    if (listener != null) listener.onEmojiSelected(emojiNames.get(position));
                    dismissDialog();
                }
            });
        }

        @Override
        public int getItemCount() {
            return emojiNames.size();
        }

        public class EmojiViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            FrameLayout frame;

            public EmojiViewHolder(@NonNull View itemView) {
                super(itemView);
                frame = itemView.findViewById(R.id.frm_main);
                image = itemView.findViewById(R.id.iv_emojiThumb);
            }
        }
    }


    public class TempletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private String[] templets;

        TempletAdapter(String[] templets) {this.templets = templets;}

        @Override
        public int getItemCount() {
            return templets.length;
        }

        class TempletViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            TempletViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.tv_chat_templet);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TempletViewHolder cvh = (TempletViewHolder) holder;
            cvh.textView.getLayoutParams().height = scale(50);
            cvh.textView.getLayoutParams().width = cvh.textView.getLayoutParams().height * 184 / 50;
            cvh.textView.setPadding(scale(10), scale(10), scale(10), scale(10));
            cvh.textView.setTextSize(0, scale(12));
            cvh.textView.setTypeface(AppUtils.typeface);
            cvh                                 .textView.setText(
                    templets[position]);
            cvh.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
                    lastClickTime = SystemClock.elapsedRealtime();
                    if (listener != null) listener.onMessageSent(templets[position]);
                    dismissDialog();
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_chat_templets,
                    parent,
                    false);
            return new TempletViewHolder(view);
        }
    }


}
