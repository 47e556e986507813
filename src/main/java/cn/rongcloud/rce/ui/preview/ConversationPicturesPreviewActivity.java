/*
 * The target conversation comes from the passed message if there is one, otherwise from the two
 * plain extras. Up to MAX_COUNT image and short-video messages of that conversation are then
 * loaded into the pictures list. The grid adapter reads that list directly, so the history
 * callback only appends to it and calls notifyDataSetChanged. Tapping a cell hands the chosen
 * message to ConversationPicturesPagerActivity, naming this activity as where it started.
 */
package cn.rongcloud.rce.ui.preview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pictures and short videos of a conversation ("target_id" and "conversation_type", or the
 * conversation of Const.MESSAGE) as a grid of thumbnails, newest first; a tap opens the gallery
 * on that one.
 */
public class ConversationPicturesPreviewActivity extends BaseActivity {
    /**
     * Upper bound for the single history request; messages beyond it are never shown.
     */
    private static final int MAX_COUNT = 200;
    /**
     * Filled by the history callback and read by both the adapter and the click handler; a grid
     * position is an index into this list.
     */
    private final List<Message> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_pictures_preview);
        Message message = getIntent().getParcelableExtra(Const.MESSAGE);
        // The message extra takes priority; without it, a missing "conversation_type" extra passes
        // 0 to setValue.
        Conversation.ConversationType type = message != null ? message.getConversationType()
                : Conversation.ConversationType.setValue(getIntent().getIntExtra("conversation_type", 0));
        String targetId = message != null ? message.getTargetId() : getIntent().getStringExtra("target_id");

        GridView grid = (GridView) findViewById(R.id.gv_pictures);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public Message getItem(int position) {
                return pictures.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AsyncImageView cell = (AsyncImageView) convertView;
                // Cells are recycled. A new one is made only when no convertView is offered, and
                // the thumbnail is set again on every call.
                if (cell == null) {
                    cell = new AsyncImageView(ConversationPicturesPreviewActivity.this);
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) getResources().getDimension(R.dimen.rce_dimen_size_96)));
                }
                Object content = getItem(position).getContent();
                // The request asks only for the image and short-video types, so any content that
                // is not an ImageMessage is cast to SightMessage.
                Uri thumb = content instanceof ImageMessage ? ((ImageMessage) content).getThumUri() : ((SightMessage) content).getThumbUri();
                cell.setResource(thumb);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ConversationPicturesPreviewActivity.this, ConversationPicturesPagerActivity.class);
                // The tapped message itself is passed, along with this class's simple name as
                // START_FROM.
                intent.putExtra(Const.MESSAGE, pictures.get(position));
                intent.putExtra(ConversationPicturesPagerActivity.START_FROM, ConversationPicturesPreviewActivity.class.getSimpleName());
                startActivity(intent);
            }
        });

        // A single request, starting from Long.MAX_VALUE in the FRONT direction, for at most
        // MAX_COUNT messages of the two listed types.
        RongIMClient.getInstance().getHistoryMessages(type, targetId, Arrays.asList("RC:ImgMsg", "RC:SightMsg"), Long.MAX_VALUE,
                MAX_COUNT, RongCommonDefine.GetMessageDirection.FRONT, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        // The history is loaded only once, in onCreate, so this is the only fill
                        // the list gets.
                        pictures.addAll(messages);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // The base action bar setup is kept before the title is set.
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_conversation_pictures);
    }
}
