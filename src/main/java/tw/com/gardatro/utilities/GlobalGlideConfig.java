package tw.com.gardatro.utilities;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Has no members of its own; all behavior comes from AppGlideModule.
 */
public class GlobalGlideConfig extends AppGlideModule {
}
