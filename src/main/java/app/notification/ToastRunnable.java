/*
 * Builds and animates one notification toast on the UI thread. It attaches the inflated layout to
 * the content group. It then sizes the panel, the margins and the text from reference dimensions
 * passed through NotificationToaster.scale, and fills the title and content from parts. Finally it
 * starts a translation animator whose ToastAnimatorListener shows the view at start and removes it
 * at the end.
 */
package app.notification;

import android.animation.ObjectAnimator;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlario.canasta.R;

import utility.AppUtils;

class ToastRunnable implements Runnable {

    final  NotificationToaster toaster;
    final  ViewGroup group;
    final  FrameLayout layout;
    final  String[] parts;
    final  int index;

    ToastRunnable(final NotificationToaster toaster, ViewGroup group, FrameLayout layout, String[] parts, int index) {
        this.toaster = toaster;
        this.group = group;
        this.layout = layout;
        this.parts = parts;
        this.index = index;
    }

    @Override
    public void run() {

        group.addView(layout);

        final LinearLayout linearLayout = layout.findViewById(R.id.llNotification);

        int height = toaster.scale(104);
        FrameLayout.LayoutParams framelayoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        framelayoutParams.height = height;
        // Width keeps the 349:104 reference aspect ratio; a scaled height of 58 gives 58 * 349 /
        // 104 = 194.
        framelayoutParams.width = height * 349 / 104;

        View textContainer = layout.findViewById(R.id.lin_txt);
        LinearLayout.LayoutParams linlayoutParams = (LinearLayout.LayoutParams) textContainer.getLayoutParams();
        linlayoutParams.rightMargin = toaster.scale(33);
        linlayoutParams.leftMargin = toaster.scale(93);


        /****************Text**********************/

        TextView textView = layout.findViewById(R.id.tvNotificationTitle);
        textView.setText(parts[0]);
        textView.setSelected(true);
        textView.setTypeface(AppUtils.typeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toaster.scale(15));
        textView.setPadding(toaster.scale(5), 0, toaster.scale(5), 0);
        int textHeight = toaster.scale(22);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.height = textHeight;
        // Keeps the 7:22 reference proportion between the bottom margin and the title height.
        layoutParams.bottomMargin = 7 * textHeight / 22;

        TextView textView2 = layout.findViewById(R.id.tvNotificationContent);
        textView2.setText(parts[1]);

        textView2.setTypeface(AppUtils.typeface);
        textView2.setSelected(true);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, toaster.scale(13));

        int textHeight2 = toaster.scale(22);

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) textView2.getLayoutParams();
        layoutParams2.height = textHeight2;
        layoutParams2.bottomMargin = 5 * textHeight2 / 22;


        /**********************ANIMATION**************************/
        final FrameLayout target = layout;

        // Slide in from above, hold, then slide back out; toasts are shown one after another.
        ObjectAnimator mValueAnimator = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y,
                -framelayoutParams.height, 0, 0, 0, 0, 0, -framelayoutParams.height);
        // The seven values split 4000 ms into six intervals of about 667 ms: one to slide in from
        // a panel height above, four holding at 0, and one to slide back out.
        mValueAnimator.setDuration(4000);
        // Index 2 waits 8000 ms, which is the moment index 1's 4000 ms run ends.
        mValueAnimator.setStartDelay(4000L * index);

        mValueAnimator.addListener(new ToastAnimatorListener(this));

        mValueAnimator.start();

    }
}
