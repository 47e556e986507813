/*
 * Renders a person's resume. newInstance packs a ResumeDetailVO into the arguments, and onCreate
 * unpacks it. onCreateView inflates the layout once and fills the avatar, name, position,
 * responsibilities and resume text from that seed data. onViewCreated then requests the full
 * resume over the network through EMMTask; on success it replaces the stored VO and redraws the
 * same views. The root view is cached, so a later onCreateView reuses it after detaching it from
 * its old parent.
 */
package cn.rongcloud.rce.ui.contact;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.EMMTask;
import cn.rongcloud.rce.lib.ITaskObserver;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.ResumeDetailVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.utils.TextUtils;

import io.rong.imkit.widget.AsyncImageView;

public class UserResumeFragment extends Fragment {

    private static final String TAG = "UserDetailBaseFragment";

    protected OptionShowObserver optionShowObserver;
    protected String name;
    protected String portrait;
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    protected StaffInfo myStaffInfo;
    public static final String PORTRAIT = "PORTRAIT";
    protected ResumeDetailVO resumeDetailVO;
    private String displayName;
    /**
     * Set on onCreateView and cleared on onDestroy, so updateResumeDetailInfoUI redraws while a
     * view exists and the fragment is not destroyed.
     */
    private boolean isViewCreated;

    /**
     * Survives view destruction, so the inflated layout and the text already drawn into it are
     * reused instead of rebuilt.
     */
    private View rootView;

    private ScrollView view;
    private TextView responsibilitiesTv;
    private TextView staffPositionTv;
    private TextView resumeContentTv;
    private TextView showNameTv;
    private AsyncImageView userPortrait;

    public static UserResumeFragment newInstance(ResumeDetailVO resumeDetailVO) {
        UserResumeFragment fragment = new UserResumeFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads with getParcelable.
        args.putParcelable("resumeDetailVO", resumeDetailVO);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments or a parcelable VO, resumeDetailVO, name and portrait stay null.
        if (getArguments() != null) {
            resumeDetailVO = getArguments().getParcelable("resumeDetailVO");
            if ( resumeDetailVO != null ) {
                name = resumeDetailVO.getUserName();
                portrait = resumeDetailVO.getPhoto();
            }
        }

    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = (ScrollView) inflater.inflate(R.layout.rce_fragment_user_resume, container, false);
        userPortrait = (AsyncImageView) view.findViewById(R.id.img_user_portrait);
        showNameTv = (TextView) view.findViewById(R.id.tv_show_name);
        staffPositionTv = (TextView) view.findViewById(R.id.tv_resume_staff_position);
        //加粗显示
        staffPositionTv.getPaint().setFakeBoldText(true);
        responsibilitiesTv = (TextView) view.findViewById(R.id.tv_resume_staff_responsibilities);
        resumeContentTv = (TextView) view.findViewById(R.id.tv_resume_staff_resume_content);
        return view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 已有根视图时复用，先从原父布局中移除
        if ( null != rootView ) {
            // A view can have only one parent, and adding a still-attached view to a new container
            // throws IllegalStateException, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            RceLog.i(TAG, "UserResumeDetail null != rootView: " + resumeDetailVO.getUserId());
        } else {
            this.rootView = initView(inflater, container);
            RceLog.i(TAG, "UserResumeDetail onCreateView: " + resumeDetailVO.getUserId());
            // Fills the views only on first inflation; a reused view keeps whatever was last drawn
            // into it.
            showUserResumeInfo(rootView, resumeDetailVO);
        }
        isViewCreated = true;
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 走网络获取网络信息
        EMMTask.getInstance().getPersonResume(resumeDetailVO.getUserId(), new AcEmmHttpClientHelper.ResultCallback<ResumeDetailVO>() {
            @Override
            public void onSuccess(ResumeDetailVO resumeDetailVO) {
                RceLog.i(TAG, "UserResumeDetail getPersonResume onSuccessOnUiThread: " + name);
                if (resumeDetailVO != null) {
                    // The server VO replaces the seed one, so later reuse and log lines use the
                    // server data.
                    UserResumeFragment.this.resumeDetailVO = resumeDetailVO;
                    if (null != UserResumeFragment.this.resumeDetailVO) {
                        updateResumeDetailInfoUI(UserResumeFragment.this
                                .resumeDetailVO);
                    }
                }
            }

            @Override
            public void onFail(final RceErrorCode errorCode, ResumeDetailVO detailVO) {
                RceLog.e(TAG, "get staff resume from server error: " + errorCode);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void updateResumeDetailInfoUI(ResumeDetailVO resumeDetailVO) {
        RceLog.i(TAG, "UserResumeDetail updateResumeDetailInfoUI: " + resumeDetailVO
                .getUserName());
        this.resumeDetailVO = resumeDetailVO;
        // isViewCreated is true whenever a view exists until onDestroy, so the redraw is gated on
        // a created view of a fragment that is not destroyed.
        if (isResumed() || isViewCreated) {
            showUserResumeInfo(rootView, resumeDetailVO);
        }
    }

    private void showUserResumeInfo(View view, ResumeDetailVO resumeDetailVO) {
        if (resumeDetailVO != null ) {
            // The portrait field is overwritten with the photo from whichever VO is being shown.
            this.portrait = resumeDetailVO.getPhoto();
            this.userPortrait.setAvatar(Uri.parse(this.portrait));
            this.showNameTv.setText(resumeDetailVO.getUserName());
            this.staffPositionTv.setText(resumeDetailVO.getPositionName());


            // An empty value leaves the view's current text, from the layout or an earlier draw,
            // unchanged.
            if (!TextUtils.isEmpty(resumeDetailVO.getResponsibilities())) {
                this.responsibilitiesTv.setText(resumeDetailVO.getResponsibilities());
            }
            if (!TextUtils.isEmpty(resumeDetailVO.getResumeContent())) {
                this.resumeContentTv.setText(resumeDetailVO.getResumeContent());
                // 以透明的占位文字实现首行缩进
                String indentStr = getActivity().getString(R.string.rce_tv_indent_replacement);
                if( !TextUtils.isEmpty(indentStr)) {
                    // Reads back the text just set on the view, so the builder holds indent plus
                    // resume content.
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(indentStr + resumeContentTv.getText());
                    // INCLUSIVE_EXCLUSIVE widens the span for text inserted at its start but not
                    // for text inserted at its end, so the resume content keeps its normal color.
                    spannableStringBuilder.setSpan(new ForegroundColorSpan
                            (Color.TRANSPARENT), 0, indentStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    resumeContentTv.setText(spannableStringBuilder);
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        isViewCreated = false;
        super.onDestroy();
    }

    public void setOptionObserver(OptionShowObserver optionShowObserver) {
        this.optionShowObserver = optionShowObserver;
    }

    /**
     * Callback that lets the host decide whether its action bar option is visible; it extends
     * ITaskObserver.
     */
    public interface OptionShowObserver extends ITaskObserver {
        void showOption(boolean showOption);
    }

}
