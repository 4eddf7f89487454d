// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.link.injection;

import com.stripe.android.link.LinkConfiguration;
import com.stripe.android.link.account.LinkAccountManager;

/** The Link graph of one configuration (the member names are those of the SDK's internal Kotlin members). */
public abstract class LinkComponent {
    public abstract LinkAccountManager getLinkAccountManager$link_release();

    public abstract LinkInlineSignupAssistedViewModelFactory getInlineSignupViewModelFactory$link_release();

    public abstract LinkConfiguration getConfiguration$link_release();

    public interface Builder {
        Builder configuration(LinkConfiguration configuration);

        LinkComponent build();
    }
}
