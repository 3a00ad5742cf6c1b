/*
 * Binds a list of chat messages to two-sided chat rows: a message whose user_id matches the
 * signed-in user's id shows in the outgoing row, and any other message shows in the incoming row.
 * The constructor sorts the shared list in place by posttime before anything renders. getView
 * hands each message to a recycled ViewHolder together with the message just before it, so a run
 * of messages from one sender shows the sender's name only on the first. Long-pressing the other
 * user's name passes that message to the listener set by setOnOtherUserClickListener.
 */
package com.garvora.grapeVine.adapter;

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
import com.garvora.common.OnDeleteRowListener;
import com.garvora.grapeVine.dto.ChatDto;
import com.garvora.login.dto.UserDto;
import com.customView.CustomTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GrapeVineAdapter extends ArrayAdapter<ChatDto> {

    /**
     * Same list instance given to the superclass, so the in-place sort below also orders what
     * ArrayAdapter counts and returns.
     */
    private List<ChatDto> chatDtoList;
    private LayoutInflater layoutInflater;
    private UserDto user;
    private Activity activity;
    private onOtherUserClickListener onOtherUserClickListener;

    public GrapeVineAdapter(Activity context, List<ChatDto> chatDtoList, UserDto user) {
        super(context, 0, chatDtoList);
        this.activity = context;
        this.chatDtoList = chatDtoList;
        // Sorts in place after super() has received the list; ascending Date order puts the oldest
        // message at position 0.
        Collections.sort(chatDtoList, new DateBySort());
        this.user = user;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public OnDeleteRowListener deleteRowListener;

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        try {
            // The first bind inflates the row and stores its ViewHolder as the tag; a recycled
            // view reuses that holder, so the findViewById lookups run once per row view.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.grapevine_chat_viewholder, parent, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Position 0 has no earlier message, so null is passed and both name labels stay
            // visible; at position 3, for example, the message at position 2 decides whether the
            // name is hidden.
            if (position != 0)
                viewHolder.setValue(chatDtoList.get(position), chatDtoList.get(position - 1));
            else
                viewHolder.setValue(chatDtoList.get(position), null);

        } catch (Exception e) {
            // Any exception while binding is printed and the view is returned as it stands, which
            // is still null if inflation itself threw.
            e.printStackTrace();
        }
        return view;
    }

    public void setOnDeleteRowListener(OnDeleteRowListener deleteRowListener) {
        this.deleteRowListener = deleteRowListener;
    }

    /**
     * The listener is read when the long click happens, so one set after rows are bound still
     * applies.
     */
    public void setOnOtherUserClickListener(onOtherUserClickListener onOtherUserClickListener) {
        this.onOtherUserClickListener = onOtherUserClickListener;
    }

    /**
     * Orders chats by posttime parsed as "yyyy-MM-dd HH:mm:ss".
     */
    public class DateBySort implements Comparator<ChatDto> {
        @Override
        public int compare(ChatDto o1, ChatDto o2) {
            // A new formatter is made on each comparison; a parse failure on either side goes to
            // the catch branch.
            DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            try {
                return f.parse(o1.posttime).compareTo(f.parse(o2.posttime));
            } catch (Exception e) {
                // Unparseable times compare as trimmed text, ignoring case; a null o2 counts as
                // equal.
                if (o2 != null)
                    return o1.posttime.trim().compareToIgnoreCase(o2.posttime.trim());
                return 0;
            }
        }
    }

    /**
     * Holds both the incoming and outgoing halves of one row view; setValue shows one half and
     * hides the other.
     */
    public class ViewHolder {
        private RelativeLayout row_incoming, row_outgoing;
        private CustomTextView chat_other_user_name, chat_details_other;
        private CustomTextView chat_user_name, chat_details_user;

        public ViewHolder(View view) {
            row_incoming = view.findViewById(R.id.row_incoming);
            chat_other_user_name = view.findViewById(R.id.chat_other_user_name);
            chat_details_other = view.findViewById(R.id.chat_details_other);

            row_outgoing = view.findViewById(R.id.row_outgoing);
            chat_user_name = view.findViewById(R.id.chat_user_name);
            chat_details_user = view.findViewById(R.id.chat_details_user);
        }

        public void setValue(final ChatDto dto, ChatDto earlierDto) {

            // Rows are recycled, so the top margin and the detail margins are reset on every bind.
            // The one params object is applied to both row layouts.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) row_outgoing.getLayoutParams();
            layoutParams.setMargins(0,
                    (int) activity.getResources().getDimension(R.dimen.chat_row_res_diff_btn_view),
                    0,
                    0);
            row_outgoing.setLayoutParams(layoutParams);
            row_incoming.setLayoutParams(layoutParams);
            // Resets both detail texts to wrap-content with no margins, so the margins set below
            // for a repeated sender do not stay on a recycled row.
            chat_details_other.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            chat_details_user.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (earlierDto != null) {
                // Same sender as the previous message, compared ignoring case: both names are
                // hidden and each detail text gets margins of 40, 80, 40 and 5 pixels (left, top,
                // right, bottom).
                if (earlierDto.user_id.equalsIgnoreCase(dto.user_id)) {
                    chat_other_user_name.setVisibility(View.GONE);
                    chat_user_name.setVisibility(View.GONE);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(40, 80, 40, 5);
                    chat_details_other.setLayoutParams(params);

                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params1.setMargins(40, 80, 40, 5);
                    chat_details_user.setLayoutParams(params1);

                } else {
                    chat_other_user_name.setVisibility(View.VISIBLE);
                    chat_user_name.setVisibility(View.VISIBLE);
                }
            } else {
                chat_other_user_name.setVisibility(View.VISIBLE);
                chat_user_name.setVisibility(View.VISIBLE);
            }
            // The signed-in user's id decides which side the message shows on; ids compare
            // ignoring case.
            if (user.id.equalsIgnoreCase(dto.user_id)) {
                row_outgoing.setVisibility(View.VISIBLE);
                row_incoming.setVisibility(View.GONE);

                // Line breaks arrive as the literal tag <br />, which becomes a newline; any other
                // markup stays as text.
                chat_details_user.setText(dto.chat_text.replace("<br />", "\n"));
                // A null user_name gives an empty label; otherwise the name gets a trailing colon
                // and is rendered through Html.fromHtml.
                chat_user_name.setText(Html.fromHtml(dto.user_name != null ? dto.user_name + ":" : ""));

            } else {
                row_outgoing.setVisibility(View.GONE);
                row_incoming.setVisibility(View.VISIBLE);

                chat_other_user_name.setText(Html.fromHtml(dto.user_name != null ? dto.user_name + ":" : ""));
                chat_details_other.setText(dto.chat_text.replace("<br />", "\n"));
            }

            // Set on every bind because a recycled row may now show a different message; returning
            // true consumes the long click even when no listener is set.
            chat_other_user_name.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onOtherUserClickListener != null)
                        onOtherUserClickListener.onOtherUserNameClick(dto);
                    return true;
                }
            });

        }
    }

    /**
     * Receives the message whose sender name was long-pressed.
     */
    public interface onOtherUserClickListener {
        public void onOtherUserNameClick(ChatDto dto);
    }
}
