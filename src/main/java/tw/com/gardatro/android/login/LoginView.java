/*
 * Builds a login screen that switches among several account forms on a fixed 1024 by 768 design
 * canvas, and passes the entered credentials to the shared AppSession to log in. The constructor
 * loads the background and close button and enqueues a fetch of the library list. It then reads
 * the saved login type from the "login_info" preferences to choose the first screen: the separate
 * ChtLoginView, the library form, or the default form. Each show method builds a fresh container
 * of widgets, sets loginType and points the shared account and password fields at its own widgets,
 * and the save methods later read those fields. The library form drives a hidden spinner from two
 * parallel lists that LibraryListTask fills, and two library codes open a web login over the lobby
 * scene.
 */
package tw.com.gardatro.android.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.kai.android.simplelayout.SimpleLayout;

import j7.AppSession;
import app.CloseClickListener;
import app.ConsumeTouchListener;
import app.ForgotPasswordListener;
import app.LoginButtonListener;

import q7.DownloadManager;

import listeners.JoinClickListener;
import listeners.SchoolForgotClickListener;
import listeners.SchoolJoinClickListener;
import listeners.SpinnerOpener;

import b8.Logger;

import model.LibraryList;

import n7.FlowRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.ccColor4B;

import tw.com.gardatro.Login;
import tw.com.gardatro.funpark.R;
import tw.com.gardatro.flow.step.FlowStep;
import tw.com.gardatro.layer.LobbyLayer;
import tw.com.gardatro.utilities.NoDefaultSpinner;
import tw.com.gardatro.utilities.Util;
import tw.com.gardatro.utilities.cocos2d.SFAndroidViewSprite;

/**
 * The class has only a Context constructor, which the ViewConstructor lint check flags for custom
 * views; this annotation silences that warning.
 */
@SuppressLint("ViewConstructor")
public class LoginView extends SimpleLayout {

    /**
     * Every form container is sized designWidth by designHeight and centred in this view. The x
     * and y offsets given to its children are positions inside this design space.
     */
    int designWidth = 1024;
    int designHeight = 768;

    /**
     * Commits the current form. Nothing happens when the account field is blank after trimming, so
     * an account of "   " starts no login. On the library form the chosen libraryCode is stored in
     * the session first, so it is already present when saveLoginInfo calls login. A show method
     * must have set accountField beforehand.
     */
    public static void submitLogin(LoginView view) {
        if (!"".equals(view.accountField.getText().toString().trim())) {
            //紀錄館號
            if (view.loginType.equals("library")){
                // libraryCode stays null until a spinner item has been selected, and whatever
                // value it holds is stored.
                AppSession.getInstance().putString(
                        "SHAREDPREFERENCES_LOGININFO_SAVE_MULTILOGINTYPE_LIBRARY_QNIQUE",view.libraryCode);
            }
            view.saveLoginInfo();
        }
    }

    /**
     * Rebuilds the screen as the school form. The old container must be removed first, because
     * each show method adds a new container; without the removal the previous form's widgets would
     * remain under the new ones. Null is possible when the constructor showed the ChtLoginView or
     * failed before any form was built.
     */
    public static void resetLoginView(LoginView view)
    {
        if(view.container!=null)
            view.removeView(view.container);
        view.showSchoolLayout();
    }

    /**
     * ChtLoginView instance reused across calls: showChtLogin creates it only when it is still
     * null, so later switches keep the same instance and its state.
     */
    public ChtLoginView pendingLogin;

    /**
     * Root of the form built last. Each show call replaces this reference, so resetLoginView can
     * remove only the most recent container.
     */
    SimpleLayout container;
    ImageButton closeButton;
    ImageView loginButton;
    /**
     * accountField, passwordField and loginButton point at the widgets of whichever form was built
     * most recently. The save and bind methods read them from there.
     */
    EditText passwordField;
    EditText accountField;
    /**
     * Passed as the SharedPreferences mode, where 0 equals Context.MODE_PRIVATE, and as the second
     * argument of every SimpleLayout container.
     */
    public static final int DEFAULT_FLAG = 0;

    Context context;
    /**
     * Library objects in arrival order. Index i matches index i in libraryNames and the spinner
     * position, and onItemSelected relies on this to find the code of the picked name.
     */
    ArrayList libraryItems =  new ArrayList();
    /**
     * Backing list of libraryAdapter. The synchronized wrapper serializes each append from the
     * LibraryListTask callback against reads made by the adapter.
     */
    List<String> libraryNames = Collections.synchronizedList(new ArrayList<>(2));

    View.OnClickListener closeListener;

    /**
     * Set to "none" by the default and school forms and to "library" by the library form.
     * submitLogin branches on it, and the save methods store it under the same key the constructor
     * reads from preferences.
     */
    String loginType = "none";

    /**
     * Opened in the constructor. The bind code reads the saved "account" value from it to prefill
     * the account field.
     */
    SharedPreferences preferences ;

    public LoginView(Context ctx) {
        super(ctx);

        context = ctx;
        setOnTouchListener(new ConsumeTouchListener());
        preferences = context.getSharedPreferences("login_info", DEFAULT_FLAG);
        try {
            Drawable bg = Util.loadDrawableFromAssets(ctx, "multilogin/bg.png");
            setBackgroundDrawable(bg);

            closeButton = new ImageButton(ctx);
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            // The close button is added to this view directly, not to a container, so it survives
            // resetLoginView replacing the form. It is 69 by 69 at x 940, y 10.
            LayoutParams closeBtnLayout = new LayoutParams((int) (69), (int) (69));
            closeBtnLayout.x = 940;
            closeBtnLayout.y = 10;
            addView(closeButton, closeBtnLayout);
            closeButton.setBackgroundDrawable(Util.loadDrawableFromAssets(ctx, "multilogin/close.png"));

            // The adapter must exist before any form is built, because showLibraryLayout attaches
            // it to its spinner. It wraps libraryNames, so names appended later reach the spinner
            // through the same list.
            libraryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, libraryNames);
            libraryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Fetch the library list; the spinner adapter is filled when it arrives
            DownloadManager.cancelAll();
            // The task's afterExecute fills libraryItems and libraryNames, so both lists can still
            // be empty when the first form is built here.
            DownloadManager.enqueue(new FlowRequest(new LibraryListTask()));

            // A missing key yields "". Only "emome" and "library" choose other screens; "", "none"
            // and any other value lead to the default form. The school form stores "none", so
            // after a school login the next start shows the default form.
            String loginTypeString = preferences.getString("SHAREDPREFERENCES_LOGININFO_SAVE_MULTILOGINTYPE", "");
            Logger.log("loginType="+loginTypeString);
            if ("emome".equals(loginTypeString)) {
                showChtLogin();
            }else if ("library".equals(loginTypeString)){
                showLibraryLayout();
            } else {
                showFunParkLayout();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives the screen to ChtLoginView. resetViews clears the Login's subviews first, so the new
     * view is not removed along with them. The view is attached before loadLoginPage is called. No
     * container is built here, so container stays null on this path.
     */
    final void showChtLogin() {
        // The login's subviews are replaced by the cht view before its page loads.
        if (pendingLogin == null) {
            pendingLogin = new ChtLoginView(context);
        }
        Login login = AppSession.getInstance().getLogin();
        ChtLoginView cht = pendingLogin;
        String tag = Login.TAG;
        login.resetViews();
        login.addSubview(cht);
        cht.loadLoginPage();
    }


    final void showFunParkLayout() {
        // "none" makes submitLogin skip storing libraryCode.
        loginType = "none";
        container = new SimpleLayout(context, DEFAULT_FLAG);
        {
            LayoutParams layoutParams = new LayoutParams(designWidth, designHeight);
            layoutParams.gravity = Gravity.CENTER;
            addView(container, layoutParams);
        }

        {
            ImageView funparkTitle = new ImageView(context);
            funparkTitle.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/title_funpark.png"));
            LayoutParams layoutParams = new LayoutParams(299, 61);
            layoutParams.x = 380;
            layoutParams.y = 138;
            container.addView(funparkTitle, layoutParams);
        }

        {
            ImageView accLabel = new ImageView(context);
            accLabel.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/label_acc.png"));
            LayoutParams layoutParams = new LayoutParams(159, 43);
            layoutParams.x = 190;
            layoutParams.y = 235;
            container.addView(accLabel, layoutParams);
        }

        {
            accountField = new EditText(context);
            accountField.setBackgroundResource(R.drawable.login_input_bg);
            accountField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // The left padding of 55 scaled design units leaves room for the 48 wide user icon at
            // x 345, which starts 10 units inside this field at x 335.
            accountField.setPadding(
                    Util.scaleWidth(context, 55), Util.getHeightUnit(context),
                    Util.scaleWidth(context, 1), Util.getHeightUnit(context));
            // NEXT moves focus from the account field to the password field on the keyboard
            // action. NO_FULLSCREEN keeps the form visible while the keyboard is open.
            accountField.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NEXT);
            accountField.setSingleLine();
            accountField.setHint("\u8acb\u8f38\u5165\u5e33\u865f");
            LayoutParams layoutParams = new LayoutParams(505, 62);
            layoutParams.x = (int) (335);
            layoutParams.y = (int) (230);
            container.addView(accountField, layoutParams);
        }

        {
            // The icon is added after the field so it draws over the field's left edge.
            ImageView welcomeIcon = new ImageView(context);
            welcomeIcon.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/icon_user.png"));
            LayoutParams layoutParams = new LayoutParams(48, 38);
            layoutParams.x = 345;
            layoutParams.y = 238;
            container.addView(welcomeIcon, layoutParams);
        }

        {
            ImageView pwdLabel = new ImageView(context);
            pwdLabel.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/label_pwd.png"));
            LayoutParams layoutParams = new LayoutParams(159, 43);
            layoutParams.x = 190;
            layoutParams.y = 325;
            container.addView(pwdLabel, layoutParams);
        }

        {
            passwordField = new EditText(context);
            passwordField.setBackgroundResource(R.drawable.login_input_bg);
            passwordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            passwordField.setPadding(
                    Util.scaleWidth(context, 55), Util.getHeightUnit(context),
                    Util.scaleWidth(context, 1), Util.getHeightUnit(context));
            // DONE triggers the editor action listener that bindListeners attaches to this field.
            passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
            passwordField.setSingleLine();
            passwordField.setHint("\u8acb\u8f38\u5165\u5bc6\u78bc");
            LayoutParams layoutParams = new LayoutParams(505, 62);
            layoutParams.x = (int) (335);
            layoutParams.y = (int) (320);
            container.addView(passwordField, layoutParams);
        }

        {
            ImageView welcomeIcon = new ImageView(context);
            welcomeIcon.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/icon_pwd.png"));
            LayoutParams layoutParams = new LayoutParams(48, 38);
            layoutParams.x = 345;
            layoutParams.y = 330;
            container.addView(welcomeIcon, layoutParams);
        }

        {
            ImageView fbSignupBtn = new ImageView(context);
            fbSignupBtn.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/btn_join.png"));
            LayoutParams layoutParams = new LayoutParams(174, 38);
            layoutParams.x = 190;
            layoutParams.y = 440;
            container.addView(fbSignupBtn, layoutParams);
            fbSignupBtn.setOnClickListener(new JoinClickListener());
        }

        {
            ImageView fbForgotBtn = new ImageView(context);
            fbForgotBtn.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/btn_forgot.png"));
            LayoutParams layoutParams = new LayoutParams(174, 38);
            layoutParams.x = 380;
            layoutParams.y = 440;
            container.addView(fbForgotBtn, layoutParams);
            fbForgotBtn.setOnClickListener(new ForgotPasswordListener(1));
        }

        {
            (loginButton = new ImageView(context)).setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/btn_login.png"));
            LayoutParams layoutParams = new LayoutParams(246, 76);
            layoutParams.x = 590;
            layoutParams.y = 417;
            container.addView(loginButton, layoutParams);
        }

        {
            // The switch buttons form two rows at y 550 and y 654, a left column at x 5 and a
            // right column at x 450. Each listener receives this view and an integer flag.
            ImageView loginSwitchFunparkBtn = new ImageView(context);
            loginSwitchFunparkBtn.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/login_btnSwitchFunPark.png"));
            LayoutParams layoutParams = new LayoutParams(500, 80);
            layoutParams.x = 5;
            layoutParams.y = 550;
            container.addView(loginSwitchFunparkBtn, layoutParams);
            loginSwitchFunparkBtn.setOnClickListener(new LoginViewClickListener(this, 0));
        }

        {
            ImageView loginSwitchChtBtn = new ImageView(context);
            loginSwitchChtBtn.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/login_btnSwitchCHT.png"));
            LayoutParams layoutParams = new LayoutParams(500, 80);
            layoutParams.x = 5;
            layoutParams.y = 654;
            container.addView(loginSwitchChtBtn, layoutParams);
            loginSwitchChtBtn.setOnClickListener(new PassClickListener(this, 1));
        }

        {
            ImageView loginSwitchLibraryBtn = new ImageView(context);
            loginSwitchLibraryBtn.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/login_btnSwitchLibrary.png"));
            LayoutParams layoutParams = new LayoutParams(647, 80);
            layoutParams.x = 450;
            layoutParams.y = 550;
            container.addView(loginSwitchLibraryBtn, layoutParams);
            loginSwitchLibraryBtn.setOnClickListener(new tw.com.gardatro.android.login.ConfirmClickListener(this, 1));
        }

        {
            ImageView loginSwitchSchoolBtn = new ImageView(context);
            loginSwitchSchoolBtn.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/login_btnSwitchSchool.png"));
            LayoutParams layoutParams = new LayoutParams(647, 80);
            layoutParams.x = 450;
            layoutParams.y = 654;
            container.addView(loginSwitchSchoolBtn, layoutParams);
            loginSwitchSchoolBtn.setOnClickListener(new CloseClickListener(this, 2));
        }
        // Must run after all widgets exist, because it wires closeButton, loginButton and both
        // fields created above.
        bindListeners();
    }


    final void showLibraryLayout() {
        // "library" makes submitLogin store libraryCode before logging in.
        loginType = "library";
        container = new SimpleLayout(context, DEFAULT_FLAG);
        {
            LayoutParams layoutParams = new LayoutParams(designWidth, designHeight);
            layoutParams.gravity = Gravity.CENTER;
            addView(container, layoutParams);
        }

        {
            ImageView loginFunparkLibraryLogo = new ImageView(context);
            loginFunparkLibraryLogo.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/img_login_FunParkLibrary_logo.png"));
            LayoutParams layoutParams = new LayoutParams(299, 61);
            layoutParams.x = 380;
            layoutParams.y = 105;
            container.addView(loginFunparkLibraryLogo, layoutParams);
        }

        {
            ImageView libraryLabel = new ImageView(context);
            libraryLabel.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/label_library.png"));
            LayoutParams layoutParams = new LayoutParams(159, 43);
            layoutParams.x = 190;
            layoutParams.y = 195;
            container.addView(libraryLabel, layoutParams);
        }

        {
            // This field only shows the picked library name. Taps on its area land on spinnerBG,
            // which is added later with the same bounds.
            final EditText libraryFiled = new EditText(context);
            final NoDefaultSpinner selectLibrarySpinner;
            libraryFiled.setBackgroundResource(R.drawable.login_input_bg);
            libraryFiled.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            libraryFiled.setPadding(
                    Util.scaleWidth(context, 55), Util.getHeightUnit(context),
                    Util.scaleWidth(context, 1), Util.getHeightUnit(context));
            libraryFiled.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NEXT);
            libraryFiled.setSingleLine();


            LayoutParams layoutParams = new LayoutParams(505, 62);
            layoutParams.x = (int) (335);
            layoutParams.y = (int) (190);
            container.addView(libraryFiled, layoutParams);

            {
                selectLibrarySpinner = new NoDefaultSpinner(context);
                selectLibrarySpinner.setBackgroundResource(R.drawable.login_input_bg);
                // The spinner stays in the layout but is not drawn. Its 455 width at x 385 starts
                // 50 units into the field, past the library icon.
                selectLibrarySpinner.setVisibility(View.INVISIBLE);

                // All library forms share the one adapter, so a rebuilt form shows the names that
                // have already arrived.
                selectLibrarySpinner.setAdapter(libraryAdapter);

                selectLibrarySpinner.setBackgroundColor(android.graphics.Color.TRANSPARENT);

                LayoutParams layoutref = new LayoutParams(455, 60);
                layoutref.x = (int) (385);
                layoutref.y = (int) (190);
                container.addView(selectLibrarySpinner, layoutref);
                selectLibrarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // getname is the adapter's name at the selected position.
                        // libraryItems.get(position) returns the matching Library because both
                        // lists are filled in step.
                        String getname = parent.getSelectedItem().toString();
                        Logger.log("parent.getSelectedItem()="+parent.getSelectedItemPosition());
                        Logger.log("parent.getSelectedItem()="+parent.getSelectedItemId());
                        Logger.log("parent.getSelectedItem()="+((LibraryList.Library) libraryItems.get(position)).getCode());

                        String checkLibraryID = ((LibraryList.Library) libraryItems.get(position)).getCode();
                        // These libraries sign in through their own web login page
                        if (checkLibraryID.equals("hkpl") ||
                                checkLibraryID.equals("eduhk")){
                            // The web login needs the running scene's child tagged 9527 to be a
                            // LobbyLayer. Otherwise the handler returns before the field text and
                            // libraryCode are updated, so the selection changes nothing.
                            CCDirector director = CCDirector.sharedDirector();

                            CCNode layerNode = director.getRunningScene().getChildByTag(9527);
                            if (layerNode instanceof LobbyLayer) {
                                LobbyLayer lobbyLayer = (LobbyLayer) layerNode;

                                // isFromHK is written both to preferences and to the session.
                                // apply queues the preference write without blocking the UI
                                // thread.
                                SharedPreferences.Editor edit = director.getActivity().getSharedPreferences("login_info", Context.MODE_PRIVATE).edit();
                                edit.putBoolean("isFromHK",true);
                                edit.apply();
                                AppSession.getInstance().putBoolean("isFromHK",Boolean.TRUE);
                                // -1 is MATCH_PARENT for both sides, so the sprite's view fills
                                // its parent. The sprite itself is sized to the session's screen
                                // size.
                                FrameLayout.LayoutParams fullParam = new FrameLayout.LayoutParams(-1, -1);
                                SFAndroidViewSprite surfaceView = new SFAndroidViewSprite(ccColor4B.ccc4(0, 0, 0, 0), AppSession.getInstance().getScreenSize(), fullParam);
                                // The sprite records which library code it serves, and each of the
                                // two codes loads its own login address.
                                surfaceView.loginType = checkLibraryID;
                                if (checkLibraryID.equals("hkpl"))
                                    surfaceView.addWebView("https://ebookauth.hkpl.gov.hk/tc/hkpl-auth/login?target=https://app.example/api_receive/hkpl");
                                else if (checkLibraryID.equals("eduhk"))
                                    surfaceView.addWebView("https://dr4v.lib.eduhk.hk/auth/login?url=https%3A%2F%2Fapp.example%2Fapi_receive%2Feduhk");
                                // Execution then continues below, so libraryFiled and libraryCode
                                // are also set for these two libraries.
                                lobbyLayer.addChild(surfaceView);
                            }else{
                                return;
                            }
                        }
                        LibraryList.Library lib = (LibraryList.Library) libraryItems.get(position);
                        libraryFiled.setText(getname);
                        libraryCode = lib.getCode();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {

                    }
                });
            }

            // Transparent view over the library field that opens the hidden spinner
            View spinnerBG = new View(context);
            // Uses the field's bounds (505 by 62 at 335, 190). It is added after the spinner so it
            // sits on top and receives taps, which SpinnerOpener passes to the hidden spinner.
            LayoutParams layoutspinnerbg = new LayoutParams(
                    505, 62);
            layoutspinnerbg.x = (int) (335);
            layoutspinnerbg.y = (int) (190);
            container.addView(spinnerBG, layoutspinnerbg);
            spinnerBG.setOnClickListener(new SpinnerOpener(selectLibrarySpinner));

            // Added after the click catcher so the icon draws above it.
            ImageView welcomeIcon1 = new ImageView(context);
            welcomeIcon1.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/icon_library.png"));
            LayoutParams iconParams = new LayoutParams(48, 38);
            iconParams.x = 345;
            iconParams.y = 198;
            container.addView(welcomeIcon1, iconParams);
        }

        {
            ImageView accLabel = new ImageView(context);
            accLabel.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/label_acc.png"));
            LayoutParams layoutParams = new LayoutParams(159, 43);
            layoutParams.x = 190;
            layoutParams.y = 275;
            container.addView(accLabel, layoutParams);
        }

        {
            // The rows sit lower than on the default form: library at y 190, account at y 270,
            // password at y 340.
            accountField = new EditText(context);
            accountField.setBackgroundResource(R.drawable.login_input_bg);
            accountField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            accountField.setPadding(
                    Util.scaleWidth(context, 55), Util.getHeightUnit(context),
                    Util.scaleWidth(context, 1), Util.getHeightUnit(context));
            accountField.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NEXT);
            accountField.setSingleLine();
            accountField.setHint("\u8acb\u8f38\u5165\u5716\u66f8\u9928\u5e33\u865f(\u5927\u5c0f\u5beb\u6709\u5225)");
            LayoutParams layoutParams = new LayoutParams(505, 62);
            layoutParams.x = (int) (335);
            layoutParams.y = (int) (270);
            container.addView(accountField, layoutParams);
        }

        {
            ImageView welcomeIcon = new ImageView(context);
            welcomeIcon.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/icon_user.png"));
            LayoutParams layoutParams = new LayoutParams(48, 38);
            layoutParams.x = 345;
            layoutParams.y = 278;
            container.addView(welcomeIcon, layoutParams);
        }

        {
            ImageView pwdLabel = new ImageView(context);
            pwdLabel.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/label_pwd.png"));
            LayoutParams layoutParams = new LayoutParams(159, 43);
            layoutParams.x = 190;
            layoutParams.y = 345;
            container.addView(pwdLabel, layoutParams);
        }

        {
            passwordField = new EditText(context);
            passwordField.setBackgroundResource(R.drawable.login_input_bg);
            passwordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            passwordField.setPadding(
                    Util.scaleWidth(context, 55), Util.getHeightUnit(context),
                    Util.scaleWidth(context, 1), Util.getHeightUnit(context));
            passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
            passwordField.setSingleLine();
            passwordField.setHint("\u8acb\u8f38\u5165\u5bc6\u78bc");
            LayoutParams layoutParams = new LayoutParams(505, 62);
            layoutParams.x = (int) (335);
            layoutParams.y = (int) (340);
            container.addView(passwordField, layoutParams);
        }

        {
            ImageView welcomeIcon = new ImageView(context);
            welcomeIcon.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/icon_pwd.png"));
            LayoutParams layoutParams = new LayoutParams(48, 38);
            layoutParams.x = 345;
            layoutParams.y = 350;
            container.addView(welcomeIcon, layoutParams);
        }

        {
            (loginButton = new ImageView(context)).setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/btn_login.png"));
            LayoutParams layoutParams = new LayoutParams(246, 76);
            layoutParams.x = 590;
            layoutParams.y = 417;
            container.addView(loginButton, layoutParams);
        }

        {
            ImageView loginSwitchFunparkBtn = new ImageView(context);
            loginSwitchFunparkBtn.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/login_btnSwitchFunPark.png"));
            LayoutParams layoutParams = new LayoutParams(500, 80);
            layoutParams.x = 5;
            layoutParams.y = 550;
            container.addView(loginSwitchFunparkBtn, layoutParams);
            // The same switch listener classes receive flag 0 on this form and flag 1 on the
            // school form.
            loginSwitchFunparkBtn.setOnClickListener(new FunParkSwitchListener(this, 0));
        }

        {
            ImageView loginSwitchChtBtn = new ImageView(context);
            loginSwitchChtBtn.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/login_btnSwitchCHT.png"));
            LayoutParams layoutParams = new LayoutParams(500, 80);
            layoutParams.x = 5;
            layoutParams.y = 654;
            container.addView(loginSwitchChtBtn, layoutParams);
            loginSwitchChtBtn.setOnClickListener(new ChtSwitchListener(this, 0));
        }

        {
            ImageView loginSwitchLibraryBtn = new ImageView(context);
            loginSwitchLibraryBtn.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/login_btnSwitchLibrary.png"));
            LayoutParams layoutParams = new LayoutParams(647, 80);
            layoutParams.x = 450;
            layoutParams.y = 550;
            container.addView(loginSwitchLibraryBtn, layoutParams);
            loginSwitchLibraryBtn.setOnClickListener(new LibrarySwitchListener(this, 0));
        }

        {
            ImageView loginSwitchSchoolBtn = new ImageView(context);
            loginSwitchSchoolBtn.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/login_btnSwitchSchool.png"));
            LayoutParams layoutParams = new LayoutParams(647, 80);
            layoutParams.x = 450;
            layoutParams.y = 654;
            container.addView(loginSwitchSchoolBtn, layoutParams);
            loginSwitchSchoolBtn.setOnClickListener(new SchoolSwitchListener(this, 0));
        }
        // Wires LoginButtonListener and PasswordActionListener for this form, the same handlers
        // the default form uses.
        bindListeners();
    }


    final void showSchoolLayout() {
        // Stored as "none" like the default form. submitLogin therefore treats a school login as a
        // non-library login.
        loginType = "none";
        container = new SimpleLayout(context, DEFAULT_FLAG);
        {
            LayoutParams layoutParams = new LayoutParams(designWidth, designHeight);
            layoutParams.gravity = Gravity.CENTER;
            addView(container, layoutParams);
        }

        {
            ImageView loginFunparkSchoolLogo = new ImageView(context);
            loginFunparkSchoolLogo.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/img_login_FunParkSchool_logo.png"));
            LayoutParams layoutParams = new LayoutParams(299, 61);
            layoutParams.x = 380;
            layoutParams.y = 138;
            container.addView(loginFunparkSchoolLogo, layoutParams);
        }

        {
            ImageView accLabel = new ImageView(context);
            accLabel.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/label_acc.png"));
            LayoutParams layoutParams = new LayoutParams(159, 43);
            layoutParams.x = 190;
            layoutParams.y = 235;
            container.addView(accLabel, layoutParams);
        }

        {
            accountField = new EditText(context);
            accountField.setBackgroundResource(R.drawable.login_input_bg);
            accountField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            accountField.setPadding(
                    Util.scaleWidth(context, 55), Util.getHeightUnit(context),
                    Util.scaleWidth(context, 1), Util.getHeightUnit(context));
            accountField.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NEXT);
            accountField.setSingleLine();
            accountField.setHint("\u8acb\u8f38\u5165\u5e33\u865f");
            LayoutParams layoutParams = new LayoutParams(505, 62);
            layoutParams.x = (int) (335);
            layoutParams.y = (int) (230);
            container.addView(accountField, layoutParams);
        }

        {
            ImageView welcomeIcon = new ImageView(context);
            welcomeIcon.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/icon_user.png"));
            LayoutParams layoutParams = new LayoutParams(48, 38);
            layoutParams.x = 345;
            layoutParams.y = 238;
            container.addView(welcomeIcon, layoutParams);
        }

        {
            ImageView pwdLabel = new ImageView(context);
            pwdLabel.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/label_pwd.png"));
            LayoutParams layoutParams = new LayoutParams(159, 43);
            layoutParams.x = 190;
            layoutParams.y = 325;
            container.addView(pwdLabel, layoutParams);
        }

        {
            passwordField = new EditText(context);
            passwordField.setBackgroundResource(R.drawable.login_input_bg);
            passwordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            passwordField.setPadding(
                    Util.scaleWidth(context, 55), Util.getHeightUnit(context),
                    Util.scaleWidth(context, 1), Util.getHeightUnit(context));
            passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
            passwordField.setSingleLine();
            passwordField.setHint("\u8acb\u8f38\u5165\u5bc6\u78bc");
            LayoutParams layoutParams = new LayoutParams(505, 62);
            layoutParams.x = (int) (335);
            layoutParams.y = (int) (320);
            container.addView(passwordField, layoutParams);
        }

        {
            ImageView welcomeIcon = new ImageView(context);
            welcomeIcon.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/icon_pwd.png"));
            LayoutParams layoutParams = new LayoutParams(48, 38);
            layoutParams.x = 345;
            layoutParams.y = 330;
            container.addView(welcomeIcon, layoutParams);
        }

        {
            ImageView fbSignupBtn = new ImageView(context);
            fbSignupBtn.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/btn_join.png"));
            LayoutParams layoutParams = new LayoutParams(174, 38);
            layoutParams.x = 190;
            layoutParams.y = 440;
            container.addView(fbSignupBtn, layoutParams);
            // The school form uses its own join and forgot listeners instead of the default
            // form's.
            fbSignupBtn.setOnClickListener(new SchoolJoinClickListener());
        }

        {
            ImageView fbForgotBtn = new ImageView(context);
            fbForgotBtn.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/btn_forgot.png"));
            LayoutParams layoutParams = new LayoutParams(174, 38);
            layoutParams.x = 380;
            layoutParams.y = 440;
            container.addView(fbForgotBtn, layoutParams);
            fbForgotBtn.setOnClickListener(new SchoolForgotClickListener());
        }

        {
            (loginButton = new ImageView(context)).setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/btn_login.png"));
            LayoutParams layoutParams = new LayoutParams(246, 76);
            layoutParams.x = 590;
            layoutParams.y = 417;
            container.addView(loginButton, layoutParams);
        }

        {
            ImageView loginSwitchFunparkBtn = new ImageView(context);
            loginSwitchFunparkBtn.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/login_btnSwitchFunPark.png"));
            LayoutParams layoutParams = new LayoutParams(500, 80);
            layoutParams.x = 5;
            layoutParams.y = 550;
            container.addView(loginSwitchFunparkBtn, layoutParams);
            loginSwitchFunparkBtn.setOnClickListener(new FunParkSwitchListener(this, 1));
        }

        {
            ImageView loginSwitchChtBtn = new ImageView(context);
            loginSwitchChtBtn.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/login_btnSwitchCHT.png"));
            LayoutParams layoutParams = new LayoutParams(500, 80);
            layoutParams.x = 5;
            layoutParams.y = 654;
            container.addView(loginSwitchChtBtn, layoutParams);
            loginSwitchChtBtn.setOnClickListener(new ChtSwitchListener(this, 1));
        }

        {
            ImageView loginSwitchLibraryBtn = new ImageView(context);
            loginSwitchLibraryBtn.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/login_btnSwitchLibrary.png"));
            LayoutParams layoutParams = new LayoutParams(647, 80);
            layoutParams.x = 450;
            layoutParams.y = 550;
            container.addView(loginSwitchLibraryBtn, layoutParams);
            loginSwitchLibraryBtn.setOnClickListener(new LibrarySwitchListener(this, 1));
        }

        {
            ImageView loginSwitchSchoolBtn = new ImageView(context);
            loginSwitchSchoolBtn.setImageDrawable(Util.loadDrawableFromAssets(context, "multilogin/login_btnSwitchSchool.png"));
            LayoutParams layoutParams = new LayoutParams(647, 80);
            layoutParams.x = 450;
            layoutParams.y = 654;
            container.addView(loginSwitchSchoolBtn, layoutParams);
            loginSwitchSchoolBtn.setOnClickListener(new SchoolSwitchListener(this, 1));
        }

        // Repeats the bindListeners wiring inline but with school handlers: LoginViewClickListener
        // with flag 1 on the login button and SchoolPasswordActionListener on the password
        // keyboard action.
        if (closeButton!= null && closeListener!=null)
            closeButton.setOnClickListener(closeListener);
        if (loginButton!=null)
            loginButton.setOnClickListener(new LoginViewClickListener(this, 1));
        if (accountField!=null){
            String accField = preferences.getString("account", "");
            // The saved account is prefilled unless it is empty or equals "sampleguest".
            if (accField.length() > 0 && !"sampleguest".equals(accField))
                accountField.setText(accField);
        }

        if (passwordField!=null){
            passwordField.setOnEditorActionListener(new SchoolPasswordActionListener(this));
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }


    /**
     * Copies the trimmed account and password into session keys, records loginType, then calls
     * login(null). A form must have been built first, because after showChtLogin alone both fields
     * are unset.
     */
    final void saveLoginInfo() {
        AppSession.getInstance().getClass();
        AppSession.getInstance().getScreenSize();

        AppSession.getInstance().putString("_user_logon_id_", accountField.getText().toString().trim());
        AppSession.getInstance().putString("_user_login_pw_", passwordField.getText().toString().trim());
        AppSession.getInstance().putString("SHAREDPREFERENCES_LOGININFO_SAVE_MULTILOGINTYPE", loginType);
        // Called only after all three values are in the session.
        AppSession.getInstance().login(null);
    }

    /**
     * School variant: sets isSchool in preferences through apply and in the session, then stores
     * account and password as typed. Unlike saveLoginInfo, nothing is trimmed, so surrounding
     * spaces are kept.
     */
    final void saveSchoolLoginInfo() {

        SharedPreferences preferences = CCDirector.sharedDirector().getActivity().getSharedPreferences("login_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("isSchool",true);
        edit.apply();
        AppSession.getInstance().putBoolean("isSchool",Boolean.TRUE);
        AppSession.getInstance().getClass();
        AppSession.getInstance().getScreenSize();

        AppSession.getInstance().putString("_user_logon_id_", accountField.getText().toString());
        AppSession.getInstance().putString("_user_login_pw_", passwordField.getText().toString());
        AppSession.getInstance().putString("SHAREDPREFERENCES_LOGININFO_SAVE_MULTILOGINTYPE", loginType);
        AppSession.getInstance().login(null);
    }

    final void bindListeners() {
        // closeListener is null until setCloseOnClickListener runs, so on the first build the
        // close button is not wired here. Later rebuilds reapply the stored listener.
        if (closeButton!= null && closeListener!=null)
            closeButton.setOnClickListener(closeListener);

        if (loginButton!=null)
            loginButton.setOnClickListener(new LoginButtonListener(this, 1));

        // Prefills the saved "account" value. An empty value, or "sampleguest", leaves the field
        // showing its hint instead.
        if (accountField!=null){
            String accField = preferences.getString("account", "");
            if (accField.length() > 0 && !"sampleguest".equals(accField))
                accountField.setText(accField);
        }

        if (passwordField!=null){
            passwordField.setOnEditorActionListener(new PasswordActionListener(this));
            // TYPE_TEXT_VARIATION_PASSWORD together with TYPE_CLASS_TEXT masks the typed
            // characters.
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * A null listener is ignored and the previous one kept. The listener is stored so later form
     * builds rebind it, and it is set on closeButton at once because that button is created in the
     * constructor.
     */
    public void setCloseOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            closeListener = listener;
            closeButton.setOnClickListener(closeListener);
        }
    }

    /**
     * Created in the constructor and shared by every spinner that showLibraryLayout builds.
     */
    ArrayAdapter<String> libraryAdapter;
    /**
     * Code of the most recently selected library. As a field it survives switching between forms.
     */
    String libraryCode;

    /**
     * FlowStep enqueued by the constructor through DownloadManager. afterExecute receives the
     * result, which it casts to LibraryList.
     */
    final class LibraryListTask extends FlowStep {
        @Override
        public final void afterExecute(final Object result) throws Exception {
            LibraryList lr = (LibraryList) result;
            // Each library is appended to both lists in the same iteration, which keeps positions
            // aligned for onItemSelected.
            for (Object item : lr.getLibraries()) {
                LibraryList.Library lib = (LibraryList.Library) item;
                libraryItems.add(lib);
                libraryNames.add(lib.getName());
            }
            ((Activity) context).runOnUiThread(new LibraryListRefresher(LoginView.this));
        }
    }

}
