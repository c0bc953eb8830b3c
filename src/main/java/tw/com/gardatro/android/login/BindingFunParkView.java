package tw.com.gardatro.android.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.kai.android.simplelayout.SimpleLayout;

import j7.AppSession;
import common.ConsumeTouchListener;

import tw.com.gardatro.utilities.Util;

/**
 * Binding form with account and password fields and pass and confirm buttons, laid out against a
 * 1024x768 design size.
 */
public class BindingFunParkView extends SimpleLayout {
    public static final int DEFAULT_FLAG = 0;

    EditText accountInput, passwordInput;
    ImageButton closeButton;

    /**
     * Both start empty and are replaced in the constructor by whatever the app session holds under
     * the two keys below.
     */
    String logonId = "";
    String loginPw = "";

    public BindingFunParkView(Context context) {
        super(context);
        setOnTouchListener(new ConsumeTouchListener(1));
        setDesignWidthHeight(1024, 768, false);

        logonId = AppSession.getInstance().getString("_user_logon_id_");
        loginPw = AppSession.getInstance().getString("_user_login_pw_");

        // A failure while loading any asset stops the build here. Only the views added so far
        // remain, and fields assigned later, such as the inputs, stay null.
        try {
            // close
            closeButton = new ImageButton(context);
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            Drawable drawable = Util.loadDrawableFromAssets(context, "multilogin/close.png");
            closeButton.setBackgroundDrawable(drawable);
            LayoutParams closeLp = new LayoutParams(69, 69);
            closeLp.x = 940;
            closeLp.y = 10;
            addView(closeButton, closeLp);
            // main layout
            SimpleLayout mainLayout = new SimpleLayout(context, DEFAULT_FLAG);
            LayoutParams mainLp = new LayoutParams(1024, 768);
            mainLp.x = toDesign((getLayoutWidth() - mainLayout.getLayoutWidth()) / 2);
            mainLp.y = 0;
            addView(mainLayout, mainLp);
            // title
            ImageView titleImageView = new ImageView(context);
            drawable = Util.loadDrawableFromAssets(context, "multilogin/title_cht.png");
            titleImageView.setImageDrawable(drawable);
            LayoutParams titleLp = new LayoutParams(299, 61);
            titleLp.x = 340;
            titleLp.y = 120;
            mainLayout.addView(titleImageView, titleLp);
            // label description
            ImageView dscLabel = new ImageView(context);
            drawable = Util.loadDrawableFromAssets(context, "multilogin/binding/label_des.png");
            dscLabel.setImageDrawable(drawable);
            LayoutParams dscLabelLp = new LayoutParams(738, 76);
            dscLabelLp.x = 140;
            dscLabelLp.y = 230;
            mainLayout.addView(dscLabel, dscLabelLp);
            // label Account
            ImageView accountLabel = new ImageView(context);
            drawable = Util.loadDrawableFromAssets(context, "multilogin/binding/label_acc.png");
            accountLabel.setImageDrawable(drawable);
            LayoutParams accountLabelLp = new LayoutParams(218, 42);
            accountLabelLp.x = 140;
            accountLabelLp.y = 332;
            mainLayout.addView(accountLabel, accountLabelLp);
            // Account input
            accountInput = new EditText(context);
            accountInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            // The wide left padding keeps typed text clear of the account icon, which is added
            // over this field further down.
            accountInput.setPadding(Util.scaleWidth(context, 55), Util.getHeightUnit(context), Util.scaleWidth(context, 1), Util.getHeightUnit(context));
            // NEXT moves the keyboard on to the password field, which ends with DONE.
            // NO_FULLSCREEN keeps the form visible in landscape instead of switching to the
            // full-screen text editor.
            accountInput.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NEXT);
            accountInput.setSingleLine();
            accountInput.setHint("請輸入FunPark帳號");
            LayoutParams accountInputLp = new LayoutParams(525, 66);
            accountInputLp.x = 368;
            accountInputLp.y = 325;
            mainLayout.addView(accountInput, accountInputLp);
            // account icon
            ImageView accountIcon = new ImageView(context);
            drawable = Util.loadDrawableFromAssets(context, "multilogin/icon_user.png");
            accountIcon.setImageDrawable(drawable);
            LayoutParams accountIconLp = new LayoutParams(48, 38);
            accountIconLp.x = 375;
            accountIconLp.y = 335;
            // Added after the input, so it is drawn on top of the field rather than hidden behind
            // it.
            mainLayout.addView(accountIcon, accountIconLp);
            // label password
            ImageView pwdLabel = new ImageView(context);
            drawable = Util.loadDrawableFromAssets(context, "multilogin/binding/label_pwd.png");
            pwdLabel.setImageDrawable(drawable);
            LayoutParams pwdLabelLp = new LayoutParams(218, 40);
            pwdLabelLp.x = 140;
            pwdLabelLp.y = 424;
            mainLayout.addView(pwdLabel, pwdLabelLp);
            // password input
            passwordInput = new EditText(context);
            passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            // Same padding as the account field, leaving room for the password icon.
            passwordInput.setPadding(Util.scaleWidth(context, 55), Util.getHeightUnit(context), Util.scaleWidth(context, 1), Util.getHeightUnit(context));
            passwordInput.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
            passwordInput.setSingleLine();
            passwordInput.setHint("請輸入密碼");
            LayoutParams passwordLp = new LayoutParams(525, 66);
            passwordLp.x = 368;
            passwordLp.y = 417;
            mainLayout.addView(passwordInput, passwordLp);
            // Must come after setSingleLine, because setSingleLine swaps the text transformation
            // and would undo the password masking.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // password icon
            ImageView pwdIcon = new ImageView(context);
            drawable = Util.loadDrawableFromAssets(context, "multilogin/icon_pwd.png");
            pwdIcon.setImageDrawable(drawable);
            LayoutParams pwdIconLp = new LayoutParams(48, 38);
            pwdIconLp.x = 375;
            pwdIconLp.y = 427;
            // Added after the password field so the icon is drawn above it.
            mainLayout.addView(pwdIcon, pwdIconLp);
            // label note
            ImageView noteLabel = new ImageView(context);
            drawable = Util.loadDrawableFromAssets(context, "multilogin/binding/label_note.png");
            noteLabel.setImageDrawable(drawable);
            LayoutParams noteLabelLp = new LayoutParams(612, 74);
            noteLabelLp.x = 140;
            noteLabelLp.y = 535;
            mainLayout.addView(noteLabel, noteLabelLp);
            // button pass
            ImageView passButton = new ImageView(context);
            drawable = Util.loadDrawableFromAssets(context, "multilogin/binding/btn_pass.png");
            passButton.setImageDrawable(drawable);
            LayoutParams passButtonLp = new LayoutParams(247, 77);
            passButtonLp.x = 372;
            passButtonLp.y = 607;
            mainLayout.addView(passButton, passButtonLp);
            passButton.setOnClickListener(new PassClickListener(this, 0));
            // button confirm
            ImageView confirmButton = new ImageView(context);
            drawable = Util.loadDrawableFromAssets(context, "multilogin/binding/btn_confirm.png");
            confirmButton.setImageDrawable(drawable);
            LayoutParams confirmButtonLp = new LayoutParams(247, 77);
            confirmButtonLp.x = 640;
            confirmButtonLp.y = 607;
            mainLayout.addView(confirmButton, confirmButtonLp);
            confirmButton.setOnClickListener(new ConfirmClickListener(this, 0));
            // set background
            drawable = Util.loadDrawableFromAssets(context, "multilogin/bg" + ".png");
            setBackgroundDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 設定叉叉的event。
     **/
    public void setCloseOnClickListener(View.OnClickListener l) {
        // A null listener is ignored and the current one stays. closeButton is null if the
        // constructor failed before creating it.
        if (l != null) {
            closeButton.setOnClickListener(l);
        }
    }
}
