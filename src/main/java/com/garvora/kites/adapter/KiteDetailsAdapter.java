/*
 * Shows one friend chat as a list of message rows, sorted oldest first by posttime when the
 * adapter is built. For each position, getView reuses or inflates a chat_viewholder row. It passes
 * the message and the one before it to ViewHolder.setValue. setValue picks the outgoing or
 * incoming row by comparing the sender's user_id with the signed-in user's id, ignoring case.
 * Comparing with the earlier message lets consecutive messages from the same sender drop the name
 * label and tighten the spacing.
 */
package com.garvora.kites.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvora.R;
import com.garvora.kites.dto.FriendChatDto;
import com.garvora.login.dto.UserDto;
import com.customView.CustomTextView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class KiteDetailsAdapter extends ArrayAdapter<FriendChatDto> {

    private Activity activity;
    private List<FriendChatDto> chatDtoList;
    private LayoutInflater layoutInflater;
    private UserDto user;

    public KiteDetailsAdapter(Activity activity, List<FriendChatDto> chatDtoList, UserDto user) {
        super(activity, 0, chatDtoList);
        this.activity = activity;
        this.chatDtoList = chatDtoList;
        // Collections.sort reorders the caller's list in place. Because the same list was handed
        // to super, adapter positions follow this sorted order. Only this constructor sorts, so
        // items added to the list later keep whatever order they are added in.
        Collections.sort(this.chatDtoList, new DateBySort());
        this.user = user;
        layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        try {

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.chat_viewholder, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The first row has no predecessor, so null is passed and setValue takes its first-row
            // branch. Every later row is compared with the message directly above it.
            if (position == 0)
                viewHolder.setValue(chatDtoList.get(position), null);
            else
                viewHolder.setValue(chatDtoList.get(position), chatDtoList.get(position - 1));

        } catch (Exception e) {
            // A failure while binding is only logged, and the row is returned as far as it got
            // bound.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the six views of one chat row so findViewById runs once per inflated row. Each row
     * holds both an incoming and an outgoing layout, and setValue shows one and hides the other.
     */
    private class ViewHolder {

        private RelativeLayout row_incoming, row_outgoing;
        private CustomTextView chat_details_other, chat_other_user_name;
        private CustomTextView chat_details_user, chat_user_name;


        private ViewHolder(View view) {
            row_incoming = view.findViewById(R.id.row_incoming);
            chat_other_user_name = view.findViewById(R.id.chat_other_user_name);
            chat_details_other = view.findViewById(R.id.chat_details_other);
            row_outgoing = view.findViewById(R.id.row_outgoing);
            chat_user_name = view.findViewById(R.id.chat_user_name);
            chat_details_user = view.findViewById(R.id.chat_details_user);
        }

        /**
         * Both rows share one LayoutParams object taken from row_outgoing. The top margin and the
         * incoming text's margins are reset at every bind because the holder is reused for other
         * positions.
         */
        private void setValue(FriendChatDto chatDto, FriendChatDto earlierChatDto) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) row_outgoing.getLayoutParams();
            // Every bind first restores the default top gap from the chat_row_res_diff_btn_view
            // dimension. getDimension gives pixels as a float, which the cast truncates.
            layoutParams.setMargins(0, (int) activity.getResources().getDimension(R.dimen.chat_row_res_diff_btn_view), 0, 0);
            row_outgoing.setLayoutParams(layoutParams);
            row_incoming.setLayoutParams(layoutParams);
            // The incoming text goes back to plain wrap-content with no margins. Only the
            // same-sender branch below gives it margins.
            chat_details_other.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            if (earlierChatDto != null) {
                // When the sender changed, both name labels are shown. The shared params get a
                // fixed top margin of 50 pixels, replacing the dimension value set above.
                if (!earlierChatDto.user_id.equalsIgnoreCase(chatDto.user_id)) {
                    chat_other_user_name.setVisibility(View.VISIBLE);
                    chat_user_name.setVisibility(View.VISIBLE);
                    layoutParams.setMargins(0, 50, 0, 0);
                    row_outgoing.setLayoutParams(layoutParams);
                    row_incoming.setLayoutParams(layoutParams);
                } else {
                    System.out.println(" is her chat");
                    // Same sender as the message above: the names are hidden. The incoming text
                    // gets its own params with margins of left 40, top 95 and bottom 5 pixels,
                    // while the rows' top margin stays at the dimension value.
                    chat_other_user_name.setVisibility(View.GONE);
                    chat_user_name.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(40, 95, 0, 5);
                    chat_details_other.setLayoutParams(params);
                }
            } else {
                // First row: the outgoing name is hidden for the signed-in user's own message. The
                // incoming name is made visible either way, since its row is hidden whenever the
                // message is the user's own.
                if (user.id.equalsIgnoreCase(chatDto.user_id)) {//is current user chat
                    chat_user_name.setVisibility(View.GONE);
                } else {
                    chat_user_name.setVisibility(View.VISIBLE);
                }
                chat_other_user_name.setVisibility(View.VISIBLE);
            }
            // Only the chosen row's text and name are set here. The hidden row keeps whatever text
            // an earlier bind gave it.
            if (user.id.equalsIgnoreCase(chatDto.user_id)) {//is current user chat
                row_outgoing.setVisibility(View.VISIBLE);
                row_incoming.setVisibility(View.GONE);
                // HTML line breaks written as "<br />" become newlines before trimming. So "Hi<br
                // />there " shows as two lines, "Hi" and "there".
                chat_details_user.setText(chatDto.chat_text.replace("<br />", "\n").trim());
                // A null user_name gives an empty label. Otherwise the name plus a trailing colon
                // is parsed as HTML, so markup in the name is rendered rather than shown as text.
                chat_user_name.setText(Html.fromHtml(chatDto.user_name != null ? chatDto.user_name + ":" : ""));
            } else { //is other user chat
                row_outgoing.setVisibility(View.GONE);
                row_incoming.setVisibility(View.VISIBLE);
                chat_other_user_name.setText(Html.fromHtml(chatDto.user_name != null ? chatDto.user_name + ":" : ""));
                chat_details_other.setText(chatDto.chat_text.replace("<br />", "\n").trim());
            }

        }

    }


    /**
     * Orders messages oldest first by comparing the parsed Date values. Equal times return 0, and
     * Collections.sort is stable, so such messages keep their incoming order.
     */
    private class DateBySort implements Comparator<FriendChatDto> {
        @Override
        public int compare(FriendChatDto lhs, FriendChatDto rhs) {
            int res = 0;
            // A new formatter is created on every compare. The pattern expects 24-hour text like
            // "2020-01-31 21:15:00".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            try {
                // Both texts are parsed with the same pattern. A message posted at 09:00:00
                // therefore sorts before one posted at 21:15:00 on the same day.
                res = sdf.parse(lhs.posttime).compareTo(sdf.parse(rhs.posttime));
            } catch (Exception ex) {
                // Fallback when a date fails to parse: the trimmed texts are compared, ignoring case.
                if (rhs != null)
                    res = lhs.posttime.trim().compareToIgnoreCase(rhs.posttime.trim());
            }
            return res;
        }
    }

}
