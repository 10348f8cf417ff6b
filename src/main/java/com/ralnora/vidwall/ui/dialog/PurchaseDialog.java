/*
 * Offers purchase choices for wallpapers: a single item, shown only when showIndividualBuy is set,
 * plus monthly and yearly subscriptions. Each choice writes the pending purchase into two static
 * fields of IabService, a state value and a product key. It then asks the host WallpapersActivity
 * to bind that service with "startP" before closing. Because these fields are shared static state,
 * they are set before the bind call, and each new choice overwrites the previous values. The title
 * and message also change with showIndividualBuy.
 */
package com.ralnora.vidwall.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnora.vidwall.R;
import com.ralnora.vidwall.model.Product;
import com.ralnora.vidwall.services.IabService;
import com.ralnora.vidwall.ui.WallpapersActivity;

public class PurchaseDialog extends DialogFragment {
    public PurchaseDialog() {
    }

    /**
     * Shared by all three buttons; the cast requires the host to be a WallpapersActivity.
     */
    final void startPurchase() {
        ((WallpapersActivity) getActivity()).bindIabService("startP");
        dismiss();
    }

    /**
     * Use this factory: onCreateDialog reads exactly these keys, with the pro key stored under "s".
     */
    public static PurchaseDialog newInstance(int idIndividual, String proKey, boolean showIndividualBuy) {
        Bundle args = new Bundle();
        args.putInt("idIndividual", idIndividual);
        args.putString("s", proKey);
        args.putBoolean("showIndividualBuy", showIndividualBuy);
        PurchaseDialog fragment = new PurchaseDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        final int idIndividual = arguments.getInt("idIndividual");
        final String proKey = arguments.getString("s");
        boolean showIndividualBuy = arguments.getBoolean("showIndividualBuy");

        View view = View.inflate(getActivity(), R.layout.dialog_purchase, null);
        Button buyButton = (Button) view.findViewById(R.id.button_buy);
        Button subscribeMonthlyButton = (Button) view.findViewById(R.id.button_subscribe_monthly);
        Button subscribeYearlyButton = (Button) view.findViewById(R.id.button_subscribe_yearly);
        TextView messageTextView = (TextView) view.findViewById(R.id.textView_message);

        // When the single-item option is shown, the message depends on Product.isErrorCode for the
        // item id, and a true result selects the custom variant of the text.
        if (showIndividualBuy) {
            messageTextView.setText(Product.isErrorCode(idIndividual)
                    ? R.string.dialog_message_purchase_options_custom
                    : R.string.dialog_message_purchase_options);
        } else {
            messageTextView.setText(R.string.dialog_message_subscription_options);
        }

        if (!showIndividualBuy) {
            // The single-item button is hidden rather than removed, so its listener below is still
            // attached but cannot be tapped.
            buyButton.setVisibility(View.GONE);
        }

        buyButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single item stores its own id and the key passed in as "s". The subscription
                // buttons below store the fixed values 9997 and 9998, each with its own product
                // key.
                IabService.serviceState = idIndividual;
                IabService.pendingKey = proKey;
                startPurchase();
            }
        });

        subscribeMonthlyButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                IabService.serviceState = 9997;
                IabService.pendingKey = "subscription_monthly_22_07_2016";
                startPurchase();
            }
        });

        subscribeYearlyButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                IabService.serviceState = 9998;
                IabService.pendingKey = "subscription_yearly_22_07_2016";
                startPurchase();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setTitle(showIndividualBuy ? R.string.dialog_title_purchase_options
                        : R.string.dialog_title_subscription_options)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        return builder.create();
    }
}
