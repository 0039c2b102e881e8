/*
 * Feeds a RecyclerView with one header row that shows the quote count, followed by one row per
 * quote. Position 0 is always the header and every later position maps to quotes.get(position -
 * 1), so getItemCount, getItemViewType, onBindViewHolder and the click handlers must all keep this
 * one-row offset. Quote rows show the quote's Achar details and a dial button. A select button
 * opens a confirmation dialog, and on confirm the quote id goes to the registered
 * OnQuoteRequestListener.
 */
package myOrders.quotesAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.ixridex.a4f3client.R;
import com.squareup.picasso.Picasso;

import customViews.badge.MyBadge;

import de.hdodenhof.circleimageview.CircleImageView;

import dialogs.SelectQuoteConfirmationDialog;

import java.util.List;

import models.Achar;
import models.Score;
import models.qoute.Quote;

import utils.Helper;

public class QuoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns viewTypeHeader only for position 0 and viewTypeQuote for every other
     * position.
     */
    private final int viewTypeQuote = 1;
    private final int viewTypeHeader = 0;

    private Context context;
    private List<Quote> quotes;

    private OnQuoteRequestListener requestListener;

    public QuoteAdapter(Context context, List<Quote> quotes) {
        this.context = context;
        this.quotes = quotes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Any view type other than viewTypeQuote gets the header layout.
        if (viewType == viewTypeQuote) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.element_quote, parent, false);
            holder = new QuoteHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.element_quote_header, parent, false);
            holder = new QuoteHeader(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            QuoteHeader header = (QuoteHeader) holder;
            // The badge shows quotes.size(), which leaves out the header row itself.
            header.tv_quotes_no.setText(String.valueOf(quotes.size()));

        } else {
            // Position 0 is the header, so quotes are offset by one
            final int pos = position - 1;

            Quote quote = quotes.get(pos);

            QuoteHolder quoteHolder = ((QuoteHolder) holder);

            // Holders are recycled, so every field is set or cleared in both branches; otherwise a
            // row could keep the previous quote's name, score or photo.
            Achar achar = quote.getAchar();
            if (achar != null) {
                quoteHolder.name.setText(String.format("%s %s", achar.getFirstName(), achar.getLastName()));

                Score score = achar.getScore();
                // A null score or a rate of 0 or less hides both views; INVISIBLE keeps their
                // layout space so rows stay aligned.
                if (score != null && score.getRate() > 0) {
                    quoteHolder.ratingBar.setVisibility(View.VISIBLE);
                    quoteHolder.ratingBar.setRating(score.getRate());

                    quoteHolder.tv_score.setVisibility(View.VISIBLE);
                    // The weight is truncated by intValue, so a weight of 12.7 is shown as 12 next
                    // to the rate.
                    if (score.getWeight() != null)
                        quoteHolder.tv_score.setText(String.format("%s از %s رأی ", score.getRate(), Integer.valueOf(score.getWeight().intValue())));
                    else
                        quoteHolder.tv_score.setText("");

                } else {
                    quoteHolder.ratingBar.setVisibility(View.INVISIBLE);
                    quoteHolder.tv_score.setVisibility(View.INVISIBLE);
                }

                if (achar.getProfileImage() != null && !achar.getProfileImage().isEmpty()) {
                    // The photo is loaded at 80dp square, and a failed load falls back to the
                    // default profile drawable.
                    Picasso.with(context)
                            .load(achar.getProfileImage())
                            .resize(Helper.convertDpToPixel(80), Helper.convertDpToPixel(80))
                            .noFade()
                            .error(R.drawable.profile_default)
                            .into(quoteHolder.imageView);
                } else {
                    // Cancelling first stops a still-pending load from an earlier binding of this
                    // recycled holder from replacing the default image.
                    Picasso.with(context).cancelRequest(quoteHolder.imageView);
                    quoteHolder.imageView.setImageResource(R.drawable.profile_default);
                }

                List<Achar.BaseAndSub> categories = achar.getCategory();
                if (categories != null && categories.size() > 0) {
                    StringBuilder titles = new StringBuilder();
                    for (Achar.BaseAndSub category : categories) {
                        // Each title is followed by the separator "، ". For titles A and B the
                        // text is "A، B، ", the last separator is found at index 4, and
                        // substring(0, 4) leaves "A، B".
                        titles.append(category.getTitle()).append("،").append(" ");
                    }

                    int lastIndex = titles.lastIndexOf("،" + " ");
                    // If the separator is at index 0, which happens when the only title is empty,
                    // nothing is trimmed.
                    if (lastIndex > 0)
                        titles = new StringBuilder(titles.substring(0, lastIndex));

                    quoteHolder.tv_takhasos.setText(titles.toString());

                } else {
                    quoteHolder.tv_takhasos.setText("");
                }

            } else {
                quoteHolder.name.setText("");
                quoteHolder.ratingBar.setVisibility(View.INVISIBLE);
                quoteHolder.tv_score.setVisibility(View.INVISIBLE);
                quoteHolder.tv_takhasos.setText("");
                Picasso.with(context).cancelRequest(quoteHolder.imageView);
                quoteHolder.imageView.setImageResource(R.drawable.profile_default);
            }


            // The position is read at click time rather than captured from pos, so it stays right
            // if items shift. The -1 removes the header offset, so the header (0) and
            // RecyclerView.NO_POSITION (-1) both give a negative value and return early.
            quoteHolder.ib_mobile.setOnClickListener(view -> {
                int mobilePos = holder.getAdapterPosition() - 1;
                if (mobilePos < 0)
                    return;

                if (quotes.get(mobilePos).getAchar() != null && !TextUtils.isEmpty(quotes.get(mobilePos).getAchar().getMobile()))
                    Helper.dial(context, quotes.get(mobilePos).getAchar().getMobile());
                else
                    Helper.showToast(context, "No mobile number!");
            });

            quoteHolder.tv_select_a4.setOnClickListener(view -> {
                // The position is read at click time and then captured by the dialog callback, so
                // the id is looked up only after the user confirms.
                int selectPos = holder.getAdapterPosition() - 1;

                SelectQuoteConfirmationDialog dialog = new SelectQuoteConfirmationDialog(context);
                dialog.setListener(() -> {
                    // requestListener is read when the dialog is confirmed, so a listener set
                    // while the dialog is open is still used.
                    if (requestListener != null)
                        requestListener.onRequestForQuote(quotes.get(selectPos).getId());
                });
                dialog.show();
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still shows one header row with a count of
        // 0.
        return quotes.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? viewTypeHeader : viewTypeQuote;
    }

    /**
     * Until this is called, or if it is called with null, confirming the dialog does nothing.
     */
    public void setRequestListener(OnQuoteRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public interface OnQuoteRequestListener {
        void onRequestForQuote(int quoteId);
    }

    /**
     * Looks up the element_quote child views once per inflated row, so binding only sets their
     * values.
     */
    private class QuoteHolder extends RecyclerView.ViewHolder {
        TextView name;
        SimpleRatingBar ratingBar;
        TextView tv_score;
        ImageButton ib_mobile;
        CircleImageView imageView;
        /**
         * Declared as View because only a click listener is attached to it.
         */
        View tv_select_a4;
        TextView tv_takhasos;

        QuoteHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            ratingBar = itemView.findViewById(R.id.rating);
            tv_score = itemView.findViewById(R.id.tv_score);
            ib_mobile = itemView.findViewById(R.id.ib_mobile);
            imageView = itemView.findViewById(R.id.image);
            tv_select_a4 = itemView.findViewById(R.id.tv_select_a4);
            tv_takhasos = itemView.findViewById(R.id.tv_takhasos);
        }
    }

    /**
     * Holds the count badge from element_quote_header and is bound only at position 0.
     */
    private class QuoteHeader extends RecyclerView.ViewHolder {
        MyBadge tv_quotes_no;

        QuoteHeader(View itemView) {
            super(itemView);
            tv_quotes_no = itemView.findViewById(R.id.tv_quotes_no);
        }
    }
}
