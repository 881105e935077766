/*
 * Builds and shows a full-screen dialog that lists other apps fetched from a web endpoint and lets
 * the user open or install each one, optionally acting as an exit confirmation. The constructor
 * starts a Volley GET first, then inflates, sizes and shows the dialog, then applies immersive
 * flags to its window. The JSON response later fills a two-column RecyclerView inside the already
 * visible dialog and hides its progress bar. Every size goes through scale(), which converts
 * design units by the ratio of screen width to AppUtils' adjusted height. Tapping a row launches
 * the app if it is installed, or falls back to its store page when a network is present.
 */
package app.moreapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorlario.canasta.R;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.SoundManager;
import utility.TextViewOutline;
import utility.AppUtils;

public class MoreAppsDialog {
    String tag = MoreAppsDialog.class.getSimpleName();
    private Activity activity;
    private Dialog dialog;
    /**
     * Chooses the layout: true shows a single close button and a taller list; false shows the
     * yes/no pair, where yes also finishes the activity.
     */
    private boolean exitMode;
    /**
     * Created in fetchMoreApps and stopped by whichever Volley callback runs, so each dialog uses
     * its queue for exactly one request.
     */
    private RequestQueue requestQueue;


    /**
     * The request is started before the dialog exists. Volley posts its callbacks to the main
     * thread, so they can only run after this constructor has returned and dialog is set.
     */
    public MoreAppsDialog(Activity activity, boolean exitMode) {
        this.activity = activity;
        this.exitMode = exitMode;
        fetchMoreApps();
        setupDialog();
        setupFullScreen();
    }



    /**
     * Does nothing at all when no network is reported, so a tap while offline opens neither the
     * store app nor the browser.
     */
    private void openStore(String pkg, Activity activity) {
        if (isNetworkAvailable(activity.getApplicationContext())) {
            try {
                activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
            } catch (ActivityNotFoundException anfe) {
                // Reached when no installed app handles the market: scheme; the same package id is
                // then opened as a web page. A failure here is not caught.
                activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            }
        }
    }

    private void launchApp(String pkg, Activity activity) {
        // getLaunchIntentForPackage returns null for a package that is not installed or has no
        // launcher activity, and starting a null intent throws; openApp relies on that exception.
        activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(pkg));
    }

    private void openApp(String pkg, Activity activity) {
        try {
            // Any exception from the launch attempt, including the null-intent case, is treated as
            // "not installed" and sends the user to the store instead.
            launchApp(pkg, activity);
        } catch (Exception e) {
            openStore(pkg, activity);
        }
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null result means there is no active network; a network that is still connecting
        // counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Returns true only when the package manager throws NameNotFoundException for the name; any
     * package it can find counts as installed.
     */
    private static boolean isAppMissing(String pkgName, Context context) {
        boolean appStatus = false;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            appStatus = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return !appStatus;
    }

    private void fetchMoreApps() {
        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, activity.getResources().getString(R.string.MoreGameURL) + activity.getPackageName(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(tag, "onResponse: ");
                        // Stopping the queue from inside its own callback ends its dispatcher
                        // threads; this queue is never reused.
                        requestQueue.stop();
                        try {
                            // A JSONException here only prints a trace, so the list stays empty
                            // and the progress bar stays visible.
                            showAppList(new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(tag, "onErrorResponse: " + error.getMessage());
                        requestQueue.stop();
                        // The toast is skipped while the activity is finishing, and shown only
                        // when the failure coincides with no network; other errors are just
                        // logged.
                        if (!activity.isFinishing()) {
                            if (!isNetworkAvailable(activity)) {
                                Toast.makeText(activity, activity.getResources().getString(R.string._TextCrosscheckConnectivity), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        // The request is added to the queue before start() is called on it.
        requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(jsObjRequest);
        requestQueue.start();

    }


    private void showAppList(JSONObject jsonObject) throws JSONException {
        ArrayList<AppInfo> arrayList = new ArrayList<>();
        // Expects a top-level "list" array. Each entry must carry "pkg", "title" and "icon";
        // getString throws on a missing key, which abandons the whole list rather than skipping
        // one entry.
        JSONArray jArray = jsonObject.getJSONArray(ResponseKey.list.getKey());

        // Extract data from json and store into ArrayList as class objects
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject json_data = jArray.getJSONObject(i);
            AppInfo appInfo = new AppInfo(
                    json_data.getString(ResponseKey.pkg.getKey()),
                    json_data.getString(ResponseKey.title.getKey()),
                    json_data.getString(ResponseKey.icon.getKey()));
            arrayList.add(appInfo);
        }

        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Two columns, scrolling vertically; entries fill left to right, row by row, in the order
        // the server sent them.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only vertical spacing is added, scale(5) above and below each cell, so adjacent
                // rows end up scale(10) apart and columns touch.
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = scale(5);
                outRect.bottom = scale(5);
            }
        });

        AppAdapter mAdapter = new AppAdapter(arrayList);
        recyclerView.setAdapter(mAdapter);
        // The spinner is hidden only after the adapter is attached, so it covers the time until
        // the first successful parse.
        dialog.findViewById(R.id.pro_moreGame).setVisibility(View.GONE);
    }


    // Scales a design size to the current screen
    private int scale(int a) {
        // Multiplies before dividing so integer truncation happens once. Example with screenWidth
        // 1920 and an adjusted height of 1080: scale(370) = 1920 * 370 / 1080 = 710400 / 1080 =
        // 657.
        return (AppUtils.getInstance().screenWidth * a / AppUtils.getInstance().getAdjustedHeight());
    }

    private void setupDialog() {
        dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_moareapp);
        // Back and outside taps dismiss the dialog without finishing the activity, like the no and
        // close buttons.
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpDownInterpolatorAnimation;

        //Set The background Color Portion
        {
            // Height is scale(370) and width keeps the 638:370 design ratio; with the 1920/1080
            // example, 657 high gives 657 * 638 / 370 = 1132 wide.
            int sideMargin = scale(370);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialog.findViewById(R.id.frm_background).getLayoutParams();
            params.height = sideMargin;
            params.width = sideMargin * 638 / 370;
        }

        //Set Popup Image
        {
            int sideMargin = scale(370);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialog.findViewById(R.id.imgPopupMoreGame).getLayoutParams();
            params.height = sideMargin;
            params.width = sideMargin * 560 / 370;
        }

        //Set The Title Portion More App
        {
            TextViewOutline textViewOutline = dialog.findViewById(R.id.title_more_app);
            int sideMargin = scale(40);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textViewOutline.getLayoutParams();
            layoutParams.height = sideMargin;
            layoutParams.width = sideMargin * 180 / 40;

            textViewOutline.setTypeface(AppUtils.typeface);
            // Text size is set in raw pixels so it follows scale() rather than the user's font
            // scaling.
            textViewOutline.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(20));
        }

        //Set FrameLayout For RecyclerView
        {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialog.findViewById(R.id.frm_popup_more).getLayoutParams();
            params.topMargin = scale(55);
            params.bottomMargin = scale(40);
        }

        //Set RecyclerView
        {
            // Width is sideMargin * 500 / the same base, so it comes out near scale(500) in both
            // modes and only the height changes. Non-exit example: scale(200) = 355, width 355 *
            // 500 / 200 = 887.
            int sideMargin = scale(exitMode ? 250 : 200);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialog.findViewById(R.id.recyclerView).getLayoutParams();
            params.height = sideMargin;
            params.width = sideMargin * 500 / (exitMode ? 250 : 200);
        }

        //Set The Leave Button
        {
            int sideMargin = scale(46);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialog.findViewById(R.id.btn_EXIT).getLayoutParams();
            params.height = sideMargin;
            params.width = sideMargin * 54 / 46;
            params.topMargin = sideMargin * 45 / 46;
            // The negative right margin, about a tenth of the button's height, pushes the close
            // button slightly past its parent's right edge.
            params.rightMargin = sideMargin * -5 / 46;
        }

        //Set The Yes Button
        {
            int sideMargin = scale(42);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialog.findViewById(R.id.btnYes).getLayoutParams();
            params.height = sideMargin;
            params.width = sideMargin * 103 / 42;
            params.rightMargin = sideMargin * 10 / 42;

            ((TextViewOutline) dialog.findViewById(R.id.btnYes)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(18));
            ((TextViewOutline) dialog.findViewById(R.id.btnYes)).setTypeface(AppUtils.typeface);
            ((TextViewOutline) dialog.findViewById(R.id.btnYes)).setPadding(0,0,0,scale(3));
        }

        //Set The No Button
        {
            int sideMargin = scale(42);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialog.findViewById(R.id.btnNo).getLayoutParams();
            params.height = sideMargin;
            params.width = sideMargin * 103 / 42;
            params.leftMargin = sideMargin * 10 / 42;

            ((TextViewOutline) dialog.findViewById(R.id.btnNo)).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(18));
            ((TextViewOutline) dialog.findViewById(R.id.btnNo)).setTypeface(AppUtils.typeface);
            ((TextViewOutline) dialog.findViewById(R.id.btnNo)).setPadding(0,0,0,scale(3));
        }


        // Exactly one of the two controls is visible: the yes/no row outside exit mode, the close
        // button inside it.
        if (exitMode) {
            dialog.findViewById(R.id.linearBtn).setVisibility(View.GONE);
            dialog.findViewById(R.id.btn_EXIT).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.linearBtn).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.btn_EXIT).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                dialog.dismiss();
                // Finishing the activity after dismissing makes yes the confirm-exit action; the
                // no and close handlers below only dismiss.
                activity.finish();
            }
        });

        dialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                dialog.dismiss();
            }
        });

        ((Button) dialog.findViewById(R.id.btn_EXIT)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                dialog.dismiss();
            }
        });

        // Guards against showing into a finishing activity or showing twice.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            // Setting dialogview
            Window window = dialog.getWindow();
            // The window stays non-focusable while it is shown and the activity's system UI flags
            // are copied to its decor view, then focus is allowed again, so showing the dialog
            // does not itself bring the system bars back.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            activity.overridePendingTransition(R.anim.outfromleft, 0);
        }
    }

    /**
     * Maps each field of the server JSON to its key string; only storelink's key ("link") differs
     * from the constant's name.
     */
    public enum ResponseKey {
        list("list"),
        pkg("pkg"),
        title("title"),
        icon("icon"),
        storelink("link");

        String key;

        ResponseKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    static class AppInfo {


        String packageName, icon, title;


        /**
         * Parameters arrive as package, title, icon, which is the order showAppList reads them
         * from each JSON entry.
         */
        AppInfo(String packageName, String title, String icon) {
            this.packageName = packageName;
            this.icon = icon;
            this.title = title;


        }

        public String getIcon() {
            return icon;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getTitle() {
            return title;
        }


    }

    class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {
        ArrayList<AppInfo> apps;
        /**
         * Scratch references reused by every view holder's constructor; after construction they
         * point at whichever params were assigned last and carry no meaning between holders.
         */
        FrameLayout.LayoutParams frameParams;
        LinearLayout.LayoutParams linearParams;
        public AppAdapter(ArrayList<AppInfo> apps) {
            this.apps = apps;
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_moreapp, parent, false));
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @Override
        public void onBindViewHolder(final AppViewHolder holder, final int position) {

            // The label is worked out on each bind, so an app installed while the dialog is open
            // shows OPEN the next time its row is bound.
            if (isAppMissing(apps.get(position).getPackageName(), activity)) {
                holder.installButton.setText("INSTALL");
            } else {
                holder.installButton.setText("OPEN");
            }

            holder.title.setText(apps.get(position).getTitle());

            // Labels are still set, but no image load is started once the activity is finishing,
            // since Glide is tied to the activity's lifecycle.
            if (activity.isFinishing()) {
                return;
            }

            // load image
            Glide
                    .with(activity)
                    .load(apps.get(position).getIcon())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide carry on with its normal failure
                            // handling; the loading spinner stays visible in that case.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Hides the spinner only when an icon actually arrives; returning
                            // false still lets Glide place the drawable into the view.
                            holder.loading.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.icon);


            holder.installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openApp(apps.get(position).getPackageName(), activity);

                }
            });
            // The whole cell and its button both call openApp for the same package, so either tap
            // either launches the app or falls back to the store.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openApp(apps.get(position).getPackageName(), activity);
                }
            });
        }


        public class AppViewHolder extends RecyclerView.ViewHolder {
            ShapeableImageView icon;
            ProgressBar loading;
            TextView title,freeLabel;
            LinearLayout itemLayout;
            FrameLayout container;
            TextViewOutline installButton;

            /**
             * All lookups and size changes happen once per created holder, not on each bind, so
             * recycled cells keep these pixel sizes.
             */
            public AppViewHolder(View view) {
                super(view);
                this.icon = view.findViewById(R.id.ivMoreGames_game_icon);
                this.title = view.findViewById(R.id.tvMoreGames_game_name);
                this.loading = view.findViewById(R.id.ivProgressBar);
                this.itemLayout = view.findViewById(R.id.frm_moreapp_list);
                this.installButton = view.findViewById(R.id.btn_install);
                this.container = view.findViewById(R.id.frm_layout);
                this.freeLabel = view.findViewById(R.id.txt_free);

                // Set image
                {
                    frameParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
                    // The icon is a square scale(65) on each side, with a left margin of
                    // sideMargin * 2 / 65, which is about scale(2).
                    int sideMargin = scale(65);
                    frameParams.height = sideMargin;
                    frameParams.width = sideMargin;
                    frameParams.leftMargin = sideMargin * 2 / 65;
                    itemLayout.setPadding(scale(5), scale(5), scale(5), scale(5));
                }

                // Set title
                {
                    linearParams = (LinearLayout.LayoutParams)title.getLayoutParams();
                    linearParams.rightMargin =scale(5);
                    linearParams.leftMargin = scale(3);

                }

                //Set top label
                {
                    frameParams =(FrameLayout.LayoutParams) installButton.getLayoutParams();
                    frameParams.height = scale(34);
                    // Width and margins derive from the button's height to keep the 85:34 design
                    // shape; example with height 60: width 150, top margin 17, right margin 8.
                    frameParams.width = frameParams.height * 85 /34;
                    frameParams.topMargin = frameParams.height * 10 / 34;
                    frameParams.rightMargin = frameParams.height * 5 /34;

                    frameParams = (FrameLayout.LayoutParams) freeLabel.getLayoutParams();
                    frameParams.leftMargin = scale(3);
                    freeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,scale(14));
                    freeLabel.setTypeface(AppUtils.typeface);

                    linearParams = (LinearLayout.LayoutParams)container.getLayoutParams();
                    linearParams.height = scale(80);
                    // The row container is scale(80) high and 230:80 wide, about 2.9 times its
                    // height.
                    linearParams.width = linearParams.height * 230/80;

                    installButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(15));
                    installButton.setTypeface(AppUtils.typeface);
                    installButton.setPadding(0,0,0,scale(3));

                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX,scale(16));
                    title.setTypeface(AppUtils.typeface);

                    int b = scale(5);
                    this.icon.setPadding(b, b, b, b);
                }
            }
        }
    }

    private void setupFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Applies sticky immersive mode to the dialog's own window, which does not inherit it
            // from the activity; this runs after setupDialog has already shown the dialog.
            Objects.requireNonNull(dialog.getWindow())
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


            final View decorView = dialog.getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Triggered when the fullscreen bit is cleared, for example when the system
                    // bars reappear; the same flags are set again to hide them.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            // Only the attribute field is changed here; it is not pushed back to
                            // the window with setAttributes as below.
                            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                        }
                    }
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Keeps the dialog's content out of display cutout areas on API 28 and later.
            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            // Writing the attributes back is what makes the window apply the changed cutout mode.
            dialog.getWindow().setAttributes(dialog.getWindow().getAttributes());
        }
    }

}
