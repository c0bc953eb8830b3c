package listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens a member web page of the vendor's site in the browser. */
public abstract class MemberPage implements View.OnClickListener {
    /** The member pages; the register page is the one the settings menu opens too. */
    public static final String REGISTER = "https://www.vendor.example/member-vip/register.jsp";
    public static final String FORGOT = "https://www.vendor.example/member-vip/forgot.jsp";

    private final String url;

    protected MemberPage(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
