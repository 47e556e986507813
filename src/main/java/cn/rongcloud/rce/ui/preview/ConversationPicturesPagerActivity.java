/*
 * Shows a conversation's image and short-video (sight) messages in a swipeable full-screen pager,
 * and loads neighbouring messages in batches of six when the user reaches either filled edge.
 * Messages live in a fixed list of 10000 slots with the opened message at index 5000. Older
 * messages fill leftwards from 4999 and newer ones rightwards from 5001, tracked by two cursors.
 * The pager adapter is built only after both initial history requests have finished; after that,
 * onPageSelected triggers further requests at the edges. The nested adapter binds each page into
 * one of four reusable holders, loads images through the image loader, and downloads and plays
 * videos on demand. It reports taps, long presses and player close back to the activity, which
 * offers saving, forwarding and opening the preview activity.
 */
package cn.rongcloud.rce.ui.preview;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.ui.BaseNoActionbarActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.common.FileUtils;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.imageaware.ImageViewAware;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imageloader.core.listener.ImageLoadingProgressListener;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utils.SystemUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;
import io.rong.photoview.PhotoViewAttacher;
import io.rong.sight.player.EasyVideoCallback;
import io.rong.sight.player.EasyVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the download, more and show-original buttons and as the
 * page-change listener for its own pager.
 */
public class ConversationPicturesPagerActivity extends BaseNoActionbarActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "ConversationPicturesPagerActivity";
    /**
     * Intent extra holding the simple class name of the starting activity; onCreate compares it
     * against ConversationPicturesPreviewActivity.
     */
    public static final String START_FROM = "startFrom";
    /**
     * Request code for the forward screen; onActivityResult only delegates to super, so the result
     * is not acted on.
     */
    private static final int FORWARD_REQUEST = 0;
    /**
     * Number of messages asked for per history request; a reply with fewer than this marks that
     * side as exhausted.
     */
    private static final int GET_MESSAGE_COUNT = 6;
    private ControlDragViewPager mViewPager;
    private ImageButton mDownLoad, mMore;
    private Message mCurrentMessage;
    private String mStartFrom;
    private ArrayList<String> mObjectNames;
    private ImageViewPagerAdapter mAdapter;
    private int mStartPosition;
    /**
     * Currently and previously selected pager positions, updated in onPageSelected and used to
     * stop a video on the page just left.
     */
    private int mCurrentPosition, mLastPosition;
    private Button mShowOriginalButton;
    private static final int INIT_START_POSITION = 5000;
    /**
     * The opened message is stored at the left start index, and the right side starts one slot
     * later, so each cursor begins on the slot it fills next.
     */
    private static final int INIT_START_POSITION_LEFT = 5000;
    private static final int INIT_START_POSITION_RIGHT = 5001;
    /**
     * left_cursor always points at the next free slot on the left and right_cursor at the next
     * free slot on the right, so filled entries span left_cursor + 1 to right_cursor - 1. Example:
     * after the opened message and six older ones, left_cursor is 4993 and the filled range starts
     * at 4994.
     */
    private int left_cursor = INIT_START_POSITION_LEFT;
    private int right_cursor = INIT_START_POSITION_RIGHT;
    private static final int INIT_CAPACITY = 10000;
    /**
     * Slots outside the filled range stay null; onPageSelected and divideLoadImage check for null
     * before using a slot.
     */
    private ArrayList<Message> mData = new ArrayList<Message>(INIT_CAPACITY);
    /**
     * Counts the two initial history requests still pending; countDownTask builds the adapter when
     * this reaches zero and ignores later calls.
     */
    private int mTaskCount = 2;
    /**
     * Set once a side returns fewer than GET_MESSAGE_COUNT messages, or none, so onPageSelected
     * stops requesting more on that side.
     */
    private boolean isLeftEnd, isRightEnd;
    /**
     * Keeps a second request for the same side from starting while one is in flight.
     */
    private boolean isLeftLoading,isRightLoading;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RceLog.i(TAG, "onCreate()");
        setContentView(R.layout.rce_photo_viewpager_preview);
        mObjectNames = new ArrayList<>();
        // History queries are restricted to these two message type names, so only image and sight
        // messages enter the pager.
        mObjectNames.add("RC:ImgMsg");
        mObjectNames.add("RC:SightMsg");
        // The message the pager opens on; its sent time is also the anchor for both initial
        // history requests.
        mCurrentMessage = getIntent().getParcelableExtra(Const.MESSAGE);
        mStartFrom = getIntent().getStringExtra(START_FROM);
        mViewPager = (ControlDragViewPager) findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(this);
        mDownLoad = (ImageButton) findViewById(R.id.download);
        mMore = (ImageButton) findViewById(R.id.more);
        // The more button opens ConversationPicturesPreviewActivity, so it is hidden when that
        // activity started this one; a missing or any other start value keeps it visible.
        if (TextUtils.isEmpty(mStartFrom)) {
            mMore.setVisibility(View.VISIBLE);
        } else if (mStartFrom.equals(ConversationPicturesPreviewActivity.class.getSimpleName())) {
            mMore.setVisibility(View.GONE);
        } else {
            mMore.setVisibility(View.VISIBLE);
        }
        mShowOriginalButton = (Button) findViewById(R.id.show_original);
        mDownLoad.setOnClickListener(this);
        mMore.setOnClickListener(this);
        mShowOriginalButton.setOnClickListener(this);
        // Runs after the views are found, because the history callbacks started here use
        // mViewPager.
        this.initData(mCurrentMessage);
    }

    /**
     * Pre-fills mData with nulls because ArrayList.set only accepts indices below the current
     * size; the constructor capacity alone leaves the size at zero.
     */
    private void initData(Message mCurrentMessage) {
        for (int i = 0; i < INIT_CAPACITY; i++) {
            mData.add(null);

        }
        mStartPosition = INIT_START_POSITION_LEFT;
        setLeftDate(mCurrentMessage);
        // Both requests run concurrently and each ends in countDownTask, so the adapter appears
        // only after both have succeeded or failed.
        getLeftMessages(mCurrentMessage);
        getRightMessages(mCurrentMessage);
    }

    /**
     * Stores a message at the left cursor, then moves the cursor one slot towards index 0, so
     * successive calls place messages right to left in the order given.
     */
    private void setLeftDate(Message mCurrentMessage) {
        mData.set(left_cursor, mCurrentMessage);
        left_cursor--;
    }

    /**
     * Mirror of setLeftDate: stores at the right cursor, then moves it one slot up.
     */
    private void setRightDate(Message mCurrentMessage) {
        mData.set(right_cursor, mCurrentMessage);
        right_cursor++;
    }

    /**
     * Requests up to six image or sight messages in the FRONT direction from the anchor's sent
     * time in the same conversation. Success hands the list to upDateLeftRefresh. Failure clears
     * the loading flag and still counts down, so a failed initial request does not block the
     * adapter.
     */
    private void getLeftMessages(Message mCurrentMessage) {
        if (isLeftLoading)
            return;
        isLeftLoading = true;
        RongIMClient.getInstance().getHistoryMessages(mCurrentMessage.getConversationType(), mCurrentMessage.getTargetId(),
                mObjectNames, mCurrentMessage.getSentTime(), GET_MESSAGE_COUNT, RongCommonDefine.GetMessageDirection.FRONT, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        upDateLeftRefresh(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        RceLog.e(TAG, "LeftRefresh ErrorCode: " + errorCode);
                        isLeftLoading = false;
                        countDownTask();
                    }
                });
    }

    /**
     * Same as getLeftMessages but in the BEHIND direction, feeding upDateRightRefresh.
     */
    private void getRightMessages(Message mCurrentMessage) {
        if (isRightLoading)
            return;
        isRightLoading = true;
        RongIMClient.getInstance().getHistoryMessages(mCurrentMessage.getConversationType(), mCurrentMessage.getTargetId(),
                mObjectNames, mCurrentMessage.getSentTime(), GET_MESSAGE_COUNT, RongCommonDefine.GetMessageDirection.BEHIND, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        upDateRightRefresh(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        RceLog.e(TAG, "RightRefresh ErrorCode: " + errorCode);
                        isRightLoading = false;
                        countDownTask();
                    }
                });
    }

    /**
     * Adds a fetched batch to the left of the filled range and passes the new lowest filled index
     * to the pager. Example: with left_cursor at 4999 and six messages, they go to 4999 down to
     * 4994, left_cursor becomes 4993, and 4994 is passed on.
     */
    private void upDateLeftRefresh(List<Message> messages) {
        // A null pager means onDestroy has run, so late results are dropped.
        if (mViewPager == null) return;
        // A null or empty result marks the left side exhausted; the pager still receives the
        // unchanged lowest filled index together with the start index 5000.
        if (messages == null || messages.size() == 0) {
            isLeftEnd = true;
            mViewPager.setRealLeftPosition(left_cursor + 1, INIT_START_POSITION_LEFT);
            countDownTask();
            return;
        }
        for (Message message : messages) {
            setLeftDate(message);
        }
        // A short batch means no older messages remain, so no further left requests are made.
        if (messages.size() < GET_MESSAGE_COUNT) {
            isLeftEnd = true;
        }
        mViewPager.setRealLeftPosition(left_cursor + 1, INIT_START_POSITION_LEFT);
        countDownTask();
        isLeftLoading = false;
    }

    /**
     * Adds a batch to the right of the filled range and passes the highest filled index,
     * right_cursor - 1. Example: starting from 5001, six messages fill 5001 to 5006, right_cursor
     * becomes 5007, and 5006 is passed on.
     */
    private void upDateRightRefresh(List<Message> messages) {
        if (mViewPager == null) return;
        if (messages == null || messages.size() == 0) {
            isRightEnd = true;
            mViewPager.setRealRightPosition(right_cursor - 1, INIT_START_POSITION_LEFT);
            countDownTask();
            return;
        }
        for (Message message : messages) {
            setRightDate(message);
        }
        if (messages.size() < GET_MESSAGE_COUNT) {
            isRightEnd = true;
        }
        mViewPager.setRealRightPosition(right_cursor - 1, INIT_START_POSITION_LEFT);
        countDownTask();
        isRightLoading = false;
    }

    /**
     * Only the first two calls count down; later calls from edge loading find mTaskCount at zero
     * and do nothing. The pager check keeps the adapter from being built after onDestroy.
     */
    private void countDownTask() {
        if (mTaskCount > 0 && mViewPager != null) {
            mTaskCount--;
            if (mTaskCount == 0) {
                initAdapter();
            }
        }
    }

    /**
     * The adapter holds the same list object as mData, so slots filled later by setLeftDate and
     * setRightDate are what it reads when it binds pages.
     */
    private void initAdapter() {
        mAdapter = new ImageViewPagerAdapter(this, mData,mStartPosition);
        mAdapter.setPagerItemClickListener(new ImageViewPagerAdapter.OnViewPagerChangedListener() {
            @Override
            public void onPlayerCloseClicked() {
                // Closing the video player ends the pager with RESULT_CANCELED, while a plain tap
                // on a photo ends it without setting a result.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

            @Override
            public void onItemClick(View view) {
                finish();
            }

            @Override
            public void onItemLongClick(final View view, final int position) {
                mediaLongClick(position);
            }
        });
        mViewPager.setAdapter(mAdapter);
        // Both positions start equal, so the first onPageSelected treats the start page as the
        // page just left.
        mLastPosition = mStartPosition;
        mCurrentPosition = mStartPosition;
        mViewPager.setCurrentItem(mStartPosition, false);
    }

    /**
     * Shows a three-option dialog for the long-pressed page; option indices 0, 1 and 2 follow the
     * order of the string array: save, forward, cancel.
     */
    private void mediaLongClick(final int position) {
        final Message message = mData.get(position);
        final OptionsPopupDialog dialog = OptionsPopupDialog.newInstance(this,
                new String[]{
                        getResources().getString(R.string.rce_save_picture),
                        getResources().getString(R.string.rce_transfer_picture),
                        getResources().getString(R.string.rce_cancel)
                });
        dialog.setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                switch (which) {
                    //保存
                    case 0:
                        // Saving routes videos to saveSight and all other content to
                        // downloadImage, which itself ignores anything that is not an image.
                        if (message != null && message.getContent() != null) {
                            if (message.getContent() instanceof SightMessage) {
                                saveSight(message);
                            } else {
                                downloadImage(message);
                            }
                        }
                        break;
                    //转发
                    case 1:
                        startForWardActivity(message);
                        break;
                    //取消
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the single message to the forward screen through an implicit intent limited to this
     * app's package, with single_transmit set to false.
     */
    private void startForWardActivity(Message message) {
        ArrayList<Message> messages = new ArrayList<>();
        messages.add(message);
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("cn.rongcloud.action.Forward");
        intent.putParcelableArrayListExtra("message_list", messages);
        intent.putExtra("single_transmit", false);
        startActivityForResult(intent, FORWARD_REQUEST);
    }

    @Override
    protected void onPause() {
        // mAdapter is null until both initial requests have finished, so pausing a playing video
        // applies only once the pager is populated.
        if (mAdapter != null) {
            mAdapter.onPause(mViewPager.getCurrentItem());
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.onResume(mViewPager.getCurrentItem());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Opens the preview activity on the message currently shown and closes this pager.
        if (v.getId() == R.id.more) {
            Intent intent = new Intent(this, ConversationPicturesPreviewActivity.class);
            intent.putExtra(Const.MESSAGE, mData.get(mViewPager.getCurrentItem()));
            this.startActivity(intent);
            this.finish();
        } else if (v.getId() == R.id.download) {
            // Saves the current page's image; onPageSelected hides this button on video pages, and
            // downloadImage returns early for non-image content.
            int currentItem = mViewPager.getCurrentItem();
            Message message = mData.get(currentItem);
            downloadImage(message);
        } else if (v.getId() == R.id.show_original) {
            // Reloads the current page with isShowOriginal true, then hides the button because the
            // original is now requested.
            int currentItem = mViewPager.getCurrentItem();
            ImageViewPagerAdapter.ViewHolder viewHolder = mAdapter.getViewHolder(currentItem);
            mAdapter.divideLoadImage(viewHolder, currentItem, true);
            mShowOriginalButton.setVisibility(View.GONE);
        }
    }

    /**
     * Copies a video to the public save folder. If no local file exists, it first downloads the
     * video behind a progress dialog that a touch outside does not close. When
     * PermissionCheckUtil.requestPermissions returns false, the save stops here.
     */
    private void saveSight(Message message) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!PermissionCheckUtil.requestPermissions(this, permissions)) {
            return;
        }
        SightMessage content = (SightMessage) message.getContent();
        if (isSightDownloaded(content)) {
            copySightFile(content);
        } else {
            final ProgressBar bar = new ProgressBar(this);
            bar.setBackgroundColor(Color.TRANSPARENT);
            final Dialog dialog = new Dialog(this, R.style.RcDialog);
            dialog.setContentView(bar);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The progress dialog is dismissed on success, error and cancel; progress updates are
            // ignored.
            RongIM.getInstance().downloadMediaMessage(message, new IRongCallback.IDownloadMediaMessageCallback() {
                @Override
                public void onSuccess(Message message) {
                    SightMessage content = (SightMessage) message.getContent();
                    copySightFile(content);
                    dialog.dismiss();
                }

                @Override
                public void onProgress(Message message, int i) {
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    dialog.dismiss();
                }

                @Override
                public void onCanceled(Message message) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void copySightFile(SightMessage content) {
        String fileResult = content.getLocalPath().toString();
        if (fileResult.startsWith("file://")) {
            fileResult = fileResult.substring(7);
        }
        File file = new File(fileResult);
        File dir = getSavePath();
        File video = null;
        String videoName = System.currentTimeMillis() + ".mp4";
        video = FileUtils.copyFile(file, dir.getPath() + File.separator, videoName);
        if (video != null && video.exists()) {
            // Registering the new file with the media scanner lets gallery apps list it; the toast
            // appears only if the copy produced an existing file.
            MediaScannerConnection.scanFile(this, new String[]{dir.getPath() + File.separator + videoName}, null, null);
            String info = getString(R.string.rce_save_success);
            Toast.makeText(this, info, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves an image message by loading it through the image loader, then copying the loader's
     * disk-cached file, or writing the decoded bitmap when the cache has none.
     */
    private void downloadImage(Message message) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!PermissionCheckUtil.requestPermissions(this, permissions)) {
            return;
        }

        if (!(message.getContent() instanceof ImageMessage)) {
            return;
        }
        final File dir = getSavePath();
        ImageMessage imageMessage = (ImageMessage) message.getContent();
        final Uri sourceUri;
        // A local file is preferred; the remote URI is used only when no local URI is set.
        if (imageMessage.getLocalUri() == null) {
            sourceUri = imageMessage.getRemoteUri();
        } else {
            sourceUri = imageMessage.getLocalUri();
        }
        /**
         * show Dialog hint user
         */
        final ProgressBar bar = new ProgressBar(this);
        bar.setBackgroundColor(Color.TRANSPARENT);
        final Dialog dialog = new Dialog(this, R.style.RcDialog);
        dialog.setContentView(bar);
        dialog.setCanceledOnTouchOutside(false);

        /**
         * save jpg into the save folder
         */
        ImageLoadingListener saveImageListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                dialog.show();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dialog.dismiss();
                Toast.makeText(ConversationPicturesPagerActivity.this, getString(R.string.rc_src_file_not_found), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // The disk cache is keyed by the same URI string that loadImage receives below, so
                // this lookup finds the file just loaded if it was cached.
                File source = ImageLoader.getInstance().getDiskCache().get(sourceUri.toString());
                // If the disk cache has no file, the loaded bitmap is saved instead
                File image = null;
                String imageName = System.currentTimeMillis() + ".jpg";
                if (source != null) {
                    image = FileUtils.copyFile(source, dir.getPath() + File.separator, imageName);
                } else {
                    image = FileUtils.convertBitmap2File(loadedImage, dir.getPath() + File.separator, imageName);
                }
                if (image != null && image.exists()) {
                    MediaScannerConnection.scanFile(ConversationPicturesPagerActivity.this, new String[]{dir.getPath() + File.separator + imageName}, null, null);
                }
                String info = dir.getPath();
                Toast.makeText(ConversationPicturesPagerActivity.this,
                        getString(R.string.rce_save_picture_at), Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };

        // Starts the asynchronous load; all saving happens in the listener above.
        ImageLoader.getInstance().loadImage(sourceUri.toString(), saveImageListener);
    }

    /**
     * Builds the folder from the external storage root, then the rc_image_default_saved_path
     * string, then the app name and a separator when one is available, and creates the folder if
     * it is absent.
     */
    private File getSavePath() {
        File file = Environment.getExternalStorageDirectory();
        String dcimPath = getString(R.string.rc_image_default_saved_path);
        StringBuilder sb = new StringBuilder(dcimPath);
        String appPath = SystemUtils.getAppName(this);
        if (appPath != null) {
            sb.append(appPath).append(File.separator);
        }

        file = new File(file, sb.toString());

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the activity stops, cancels a pending video download for the page on screen; slots
        // without a message are skipped.
        Message message = mData.get(mViewPager.getCurrentItem());
        if (message != null) {
            MessageContent messageContent = message.getContent();
            if (messageContent != null && messageContent instanceof SightMessage) {
                RongIM.getInstance().cancelDownloadMediaMessage(message, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the pager and adapter makes pending history callbacks return early; the image
        // loader's memory cache is cleared to release decoded bitmaps.
        super.onDestroy();
        mViewPager = null;
        mAdapter = null;
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Runs on each page change. It stops the video on the page just left, extends the list when
     * the new page sits on a filled edge, and sets the download and show-original buttons for the
     * new page.
     */
    @Override
    public void onPageSelected(int position) {
        mLastPosition = mCurrentPosition;
        mCurrentPosition = position;
        Message lastMessage = mData.get(mLastPosition);
        // An empty slot on the page just left ends handling here, skipping edge loading and button
        // updates.
        if (lastMessage == null) {
            return;
        }
        /**
         * 停止滑动后，把上一个视频停掉
         */
        if (lastMessage.getContent() instanceof SightMessage) {
            // Only an adjacent previous page is stopped; a jump of more than one page leaves that
            // page as it was.
            if (mAdapter != null && Math.abs(mLastPosition - mCurrentPosition) == 1) {
                mAdapter.stopPlay(mLastPosition);
            }
        }
        // Reaching the lowest filled index fetches older messages anchored on that message.
        // Example: with left_cursor at 4993, selecting 4994 requests six more before it.
        if (position == left_cursor+1 && !isLeftEnd) {
            getLeftMessages(mData.get(left_cursor+1));
        }
        // Reaching the highest filled index fetches newer messages anchored on that message,
        // unless the right side is exhausted.
        if (position == right_cursor-1 && !isRightEnd) {
            getRightMessages(mData.get(right_cursor-1));
        }
        Message current = mData.get(mCurrentPosition);
        // An empty current slot leaves both buttons as they were.
        if (current == null) {
            return;
        }
        // Video pages hide both buttons. Image pages always show download, and show the original
        // button only when isShowImageThumb reports a thumbnail is displayed.
        if (current.getContent() instanceof SightMessage) {
            mDownLoad.setVisibility(View.GONE);
            mShowOriginalButton.setVisibility(View.GONE);
        } else if (current.getContent() instanceof ImageMessage) {
            if (isShowImageThumb(current)) {
                mShowOriginalButton.setVisibility(View.VISIBLE);
            } else {
                mShowOriginalButton.setVisibility(View.GONE);
            }
            mDownLoad.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private static boolean isSightDownloaded(SightMessage message) {
        if (message.getLocalPath() != null && !TextUtils.isEmpty(message.getLocalPath().toString())) {
            String result = message.getLocalPath().toString();
            if (result.startsWith("file://")) {
                result = result.substring(7);
            }

            File localFile = new File(result);
            if (localFile.exists()) {
                return true;
            }
        }

        return false;
    }

    // The thumbnail is never shown first; the original image is always loaded
    public static boolean isShowImageThumb(Message message) {
        MessageContent content = message.getContent();
        if (content instanceof ImageMessage) {
            ImageMessage imMsg = (ImageMessage) content;
            Uri largeUri = null;
            if (imMsg.getLocalUri() == null) {
                largeUri = imMsg.getRemoteUri();
            } else {
                largeUri = imMsg.getLocalUri();
            }
            ImageLoader.getInstance().getDiskCache().get(largeUri.toString());
        }

        return false;
    }

    /**
     * Pager adapter over the activity's message list. It builds each page's view afresh into one
     * of four holders and is the shared listener for refresh, play, photo tap, long press and
     * video player events, forwarding user actions through OnViewPagerChangedListener.
     */
    public static class ImageViewPagerAdapter extends PagerAdapter implements View.OnClickListener, EasyVideoCallback, PhotoViewAttacher.OnPhotoTapListener, View.OnLongClickListener {
        private Context context;
        private ArrayList<Message> data;
        private int mStartPosition;

        /**
         * startPosition marks the page whose video, if it has one, starts loading automatically on
         * first bind.
         */
        public ImageViewPagerAdapter(Context context, ArrayList<Message> data,int startPosition) {
            this.context = context;
            this.data = data;
            this.mStartPosition = startPosition;
            // All four holders exist from the start, so getViewHolder never returns null.
            for (int i = 0; i < 4; i++) {
                this.cache[i] = new ViewHolder();
            }
        }

        private OnViewPagerChangedListener mListener;

        public class ViewHolder {
            View itemView;
            ConversationPreviewPhotoView photoView;
            CircleProgressView progressBar;
            RelativeLayout pictureContainer;
            EasyVideoPlayer easyVideoPlayer;
            ImageViewAware imageViewAware;
            ImageView playSight;
            ImageView refreshButton;
            TextView refreshDescrip;
        }
        // Four view holders, reused cyclically by page position
        private ViewHolder[] cache = new ViewHolder[4];
        /**
         * Pages whose positions differ by a multiple of four share a holder: positions 5000 and
         * 5004 both use cache[0], so binding one replaces the other's views in that holder.
         */
        private ViewHolder getViewHolder(int position) {
            return cache[position % 4];
        }

        @Override
        public int getCount() {
            // Counts every slot, including null ones, so the pager spans all 10000 indices; a null
            // slot yields a page with nothing loaded into it.
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            final ViewPager vp = (ViewPager) container;
            // Positions 0 and 1 share a holder with positions 4 and 5; keep them unless those pages are out of range
            if (position == 0 && vp.getCurrentItem() != 2) {
                return;
            } else if (position == 1 && vp.getCurrentItem() != 3) {
                return;
            }
            
            // Releasing the player frees its media resources; the null is harmless because
            // bindView looks the player up again on the next bind.
            ViewHolder v = getViewHolder(position);
            if (v.easyVideoPlayer != null) {
                v.easyVideoPlayer.release();
                v.easyVideoPlayer = null;
            }
            container.removeView(v.itemView);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each instantiation inflates a new page view into the holder for this position and
            // returns that view as the key.
            ViewHolder v = getViewHolder(position);
            bindView(container, v, position);
            container.addView(v.itemView);
            return v.itemView;
        }

        private void bindView(ViewGroup parent, final ViewHolder v, int position) {
            // A reused holder's previous itemView and child references are replaced, so a holder
            // only reflects the page bound to it last.
            v.itemView = LayoutInflater.from(context).inflate(R.layout.rce_photo_viewpager_item, parent, false);
            v.refreshButton = (ImageView) v.itemView.findViewById(R.id.refresh_loading);
            v.refreshDescrip = (TextView) v.itemView.findViewById(R.id.description);
            v.progressBar = (CircleProgressView) v.itemView.findViewById(R.id.rc_progress);
            v.playSight = (ImageView) v.itemView.findViewById(R.id.play_sight_message);
            v.pictureContainer = (RelativeLayout) v.itemView.findViewById(R.id.picture_container);
            v.easyVideoPlayer = (EasyVideoPlayer) v.itemView.findViewById(R.id.playbackView);
            v.easyVideoPlayer.getImageViewSightList().setVisibility(View.GONE);
            v.photoView = (ConversationPreviewPhotoView) v.itemView.findViewById(R.id.rc_photoView);
            v.imageViewAware = new ImageViewAware(v.photoView);
            v.pictureContainer.setVisibility(View.VISIBLE);
            v.easyVideoPlayer.setVisibility(View.GONE);
            v.refreshButton.setOnClickListener(this);
            v.easyVideoPlayer.setCallback(this);
            v.playSight.setOnClickListener(this);
            v.photoView.setOnPhotoTapListener(this);
            v.photoView.setOnLongClickListener(this);
            // The position tags let the adapter's shared listeners map a clicked view back to its
            // message in data.
            v.photoView.setTag(position);
            v.refreshButton.setTag(position);
            v.playSight.setTag(position);
            v.easyVideoPlayer.setTag(position);
            divideLoadImage(v, position, false);
        }

        /**
         * Fills a page from its message: images go through loadImage with the thumbnail as
         * placeholder, and videos show their thumbnail and a play button. isShowOriginal true
         * forces the large image even where a thumbnail would otherwise be chosen.
         */
        public void divideLoadImage(final ViewHolder viewHolder, final int position, boolean isShowOriginal) {
            Message currentMessage = data.get(position);
            if (currentMessage == null) {
                return;
            }
            MessageContent messageContent = currentMessage.getContent();
            if (messageContent instanceof ImageMessage) {
                viewHolder.playSight.setVisibility(View.GONE);
                ImageMessage img = (ImageMessage) currentMessage.getContent();
                Uri thumbUri = img.getThumUri(); //局部模糊图，用于占位
                Uri largeUri = img.getLocalUri() == null ? img.getRemoteUri() : img.getLocalUri();//高清图地址
                loadImage(viewHolder, position, thumbUri, (isShowImageThumb(currentMessage) && !isShowOriginal) ? thumbUri : largeUri, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Progress values come straight from the loader, so the circle's maximum
                        // follows the total the loader reports for this image.
                        viewHolder.progressBar.setMax(total);
                        viewHolder.progressBar.setProgress(current);
                    }
                });

            } else if (messageContent instanceof SightMessage) {
                SightMessage sightMessage = (SightMessage) messageContent;
                Uri thumbUri = sightMessage.getThumbUri();
                viewHolder.photoView.setImageURI(thumbUri);
                viewHolder.photoView.setZoomable(false);
                viewHolder.playSight.setVisibility(View.VISIBLE);
                // Load the video automatically only for the page opened first
                if (mStartPosition == position) {
                    loadMedia(viewHolder, currentMessage);
                    // Resetting to -1 makes the automatic load happen only once; later binds of
                    // the same position wait for a tap on play.
                    mStartPosition = -1;
                }
            }
        }

        /**
         * Plays a video. When no local file exists, it first downloads the video with progress
         * shown on the page; on error the refresh controls appear, and on cancel the play button
         * returns. The context is cast to Activity for the permission helper, relying on the
         * adapter being created with the activity.
         */
        public void loadMedia(final ViewHolder viewHolder, final Message message) {
            final SightMessage messageContent = (SightMessage) message.getContent();
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!PermissionCheckUtil.requestPermissions((Activity) context, permissions)) {
                return;
            }
            if (!isSightDownloaded(messageContent)) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.refreshButton.setVisibility(View.GONE);
                viewHolder.refreshDescrip.setVisibility(View.GONE);
                viewHolder.playSight.setVisibility(View.GONE);
                RongIM.getInstance().downloadMediaMessage(message, new IRongCallback.IDownloadMediaMessageCallback() {
                    @Override
                    public void onSuccess(Message message) {
                        SightMessage content = (SightMessage) message.getContent();
                        viewHolder.playSight.setVisibility(View.GONE);
                        viewHolder.easyVideoPlayer.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setVisibility(View.GONE);
                        initSightPlayer(viewHolder, content);
                    }

                    @Override
                    public void onProgress(Message message, int i) {
                        viewHolder.progressBar.setProgress(i);
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        viewHolder.refreshButton.setVisibility(View.VISIBLE);
                        viewHolder.refreshDescrip.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCanceled(Message message) {
                        viewHolder.playSight.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                initSightPlayer(viewHolder, messageContent);
            }
        }

        /**
         * Displays showUri into the page's photo view, using the thumbnail file as both the
         * loading and the failure image. Power-of-two sampling and RGB_565 keep memory down:
         * RGB_565 uses 2 bytes per pixel instead of 4, so a 2000 by 2000 image takes about 8 MB
         * before sampling rather than 16 MB.
         */
        private void loadImage(final ViewHolder viewHolder, final int position, final Uri thumbUri, final Uri showUri, ImageLoadingProgressListener progressListener) {
            // Drawable.createFromPath reads the thumbnail from the local file path of thumbUri.
            Drawable drawable = Drawable.createFromPath(thumbUri.getPath());
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(drawable)
                    .showImageOnFail(drawable)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            ImageLoader.getInstance().displayImage(showUri.toString(), viewHolder.imageViewAware, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.refreshButton.setVisibility(View.GONE);
                    viewHolder.refreshDescrip.setVisibility(View.GONE);
                    // Equal URIs mean the thumbnail itself is being shown, which selects the photo
                    // view's thumbnail mode; otherwise original mode is set.
                    if (thumbUri.equals(showUri)) {
                        viewHolder.photoView.setShowType(ConversationPreviewAttacher.ShowType.SHOW_THUMBNAIL);
                    } else {
                        viewHolder.photoView.setShowType(ConversationPreviewAttacher.ShowType.SHOW_ORIGINAL);
                    }
                    viewHolder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    RceLog.e(TAG, "onLoadingFailed() failReason.getType() = " + failReason.getType());

                    // A failed load swaps the progress circle for the refresh button and
                    // description; tapping refresh leads to reLoadImage.
                    viewHolder.refreshButton.setVisibility(View.VISIBLE);
                    viewHolder.refreshDescrip.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.refreshButton.setVisibility(View.GONE);
                    viewHolder.refreshDescrip.setVisibility(View.GONE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    viewHolder.refreshButton.setVisibility(View.GONE);
                    viewHolder.refreshDescrip.setVisibility(View.GONE);
                }
            }, progressListener);
        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag set in bindView.
            int position = (int) v.getTag();
            Message message = data.get(position);
            if (v.getId() == R.id.refresh_loading) {
                reLoadImage(position);
            } else if (v.getId() == R.id.play_sight_message) {
                loadMedia(getViewHolder(position), message);
            }
        }

        /**
         * Retries a page after a failure: images reload without forcing the original, and videos
         * restart loadMedia.
         */
        private void reLoadImage(int position) {
            Message message = data.get(position);
            MessageContent messageContent = message.getContent();
            ViewHolder viewHolder = getViewHolder(position);
            if (messageContent instanceof ImageMessage) {
                divideLoadImage(viewHolder, position, false);
            } else if (messageContent instanceof SightMessage) {
                loadMedia(viewHolder, message);
            }
        }

        @Override
        public void onSightListRequest() {
        }

        @Override
        public void onBuffering(int percent) {
        }

        @Override
        public void onError(EasyVideoPlayer player, Exception e) {
        }

        @Override
        public void onPreparing(EasyVideoPlayer player) {
        }

        @Override
        public void onPrepared(EasyVideoPlayer player) {
        }

        @Override
        public void onPaused(EasyVideoPlayer player) {
        }

        @Override
        public void onCompletion(EasyVideoPlayer player) {
            // The player's tag holds its page position, so completion restores that page's
            // thumbnail and play button.
            upDateToPreViewPicture((int) player.getTag());
        }

        public void onPause(int position) {
            // Pauses the player of the given page only when that page holds a video message.
            if (data.get(position).getContent() instanceof SightMessage) {
                getViewHolder(position).easyVideoPlayer.pause();
            }
        }

        public void onResume(int position) {

        }

        /**
         * Cancels any pending download for a video page, stops its player and switches the page
         * back to thumbnail view.
         */
        public void stopPlay(int position) {
            Message message = data.get(position);
            if (message.getContent() instanceof SightMessage) {
                RongIM.getInstance().cancelDownloadMediaMessage(message, null);
                getViewHolder(position).easyVideoPlayer.stop();
            }
            upDateToPreViewPicture(position);
        }

        @Override
        public void onStarted(EasyVideoPlayer player) {
        }

        /**
         * Shows the thumbnail container and play button and hides the player in the holder for
         * this position.
         */
        private void upDateToPreViewPicture(int position) {
            Message message = data.get(position);

            ViewHolder viewHolder = getViewHolder(position);
            viewHolder.playSight.setVisibility(View.VISIBLE);
            viewHolder.easyVideoPlayer.setVisibility(View.GONE);
            viewHolder.pictureContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClose() {
            if (mListener != null) {
                mListener.onPlayerCloseClicked();
            }
        }

        @Override
        public void onPhotoTap(View view, float x, float y) {
            // A tap on the photo is forwarded as an item click, which the activity handles by
            // finishing.
            mListener.onItemClick(view);
        }

        @Override
        public void onOutsidePhotoTap() {
        }

        @Override
        public boolean onLongClick(View view) {
            if (mListener != null) {
                int position = (int) view.getTag();
                mListener.onItemLongClick(view, position);
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }

        /**
         * Callbacks through which the adapter hands page actions back to its owner.
         */
        public interface OnViewPagerChangedListener {
            void onPlayerCloseClicked();
            void onItemClick(View view);
            void onItemLongClick(View view, int position);
        }

        /**
         * Swaps the picture container for the player and points the player at the video's local
         * file.
         */
        private void initSightPlayer(ViewHolder viewHolder, SightMessage sightMessage) {
            viewHolder.pictureContainer.setVisibility(View.GONE);
            viewHolder.easyVideoPlayer.setVisibility(View.VISIBLE);
            viewHolder.easyVideoPlayer.setSource(sightMessage.getLocalPath());
        }

        public void setPagerItemClickListener(OnViewPagerChangedListener listener) {
            // Must be set before pages receive taps, since onPhotoTap calls the listener without a
            // null check.
            this.mListener = listener;
        }
    }
}
