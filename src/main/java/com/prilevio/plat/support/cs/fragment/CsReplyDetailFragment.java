/*
 * Shows one customer-service conversation and lets the player re-ask or grade the last reply.
 * initView reads the chosen item and reply type from mBundle and requests the detail. onSuccess
 * branches on the tag that the three create*Request builders set: 54 for the detail, 55 for a
 * re-ask and 56 for a score. The detail reply list is drawn by createCsAndPlayerDialog into
 * replyContent. The re-ask and grade dialogs leave their input in mReplyContent and mEva, and the
 * later success handlers read these back.
 */
package com.prilevio.plat.support.cs.fragment;

import android.app.Dialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.base.utils.ResUtil;
import com.core.base.utils.SStringUtil;
import com.prilevio.plat.AndroidScape;
import com.prilevio.plat.base.ControlBaseFragment;
import com.prilevio.plat.bean.PlatDataManager;
import com.prilevio.plat.http.request.CsQuestionDetailRequest;
import com.prilevio.plat.http.request.CsReplyReAskRequest;
import com.prilevio.plat.http.request.PlatBaseRequest;
import com.prilevio.plat.http.request.PlayerScoreCsReplyRequest;
import com.prilevio.plat.http.response.BaseResponse;
import com.prilevio.plat.http.response.CommonStatusResponse;
import com.prilevio.plat.http.response.CsReplyDetailResponse;
import com.prilevio.plat.image.ImageManager;
import com.prilevio.plat.support.callback.OnEfunItemClickListener;
import com.prilevio.plat.support.cs.bean.CsReplyItemBean;
import com.prilevio.plat.support.cs.bean.ReplyDetail;
import com.prilevio.plat.support.widget.RatingBarView;
import com.prilevio.plat.utils.TimeFormatUtil;
import com.prilevio.plat.utils.ToastUtils;
import com.prilevio.plat.utils.UrlUtils;
import com.prilevio.plat.utils.ViewUtils;
import com.prilevio.sdk.R;

import java.util.ArrayList;

public class CsReplyDetailFragment extends ControlBaseFragment{

	private TextView reAskBtn;
	/**
	 * Item passed in under KEY_COLLECTION; its getTgppid value is the id sent by every request
	 * this fragment builds.
	 */
	private CsReplyItemBean bean;
	private int replyType = 0;//0 代表客服已回复，1代表已解决
	/**
	 * Set by showGradeDialog and called with 0 when a score request succeeds; it stays null until
	 * the grade dialog has been opened once.
	 */
	private OnEfunItemClickListener mOnEfunItemClickListener;
	/**
	 * Score picked in the grade dialog, one more than the position the rating bar reports; it
	 * stays 0 if no star is tapped before submitting.
	 */
	private int mEva = 0;
	private int replyIndex = -1;
	/**
	 * Taken from the detail response; when true the grading row shows only the graded text and no
	 * rating bar.
	 */
	private boolean hasScore = false;
	/**
	 * Replies from the last detail response; the grade callback writes the chosen score back into
	 * the graded entry.
	 */
	private ArrayList<ReplyDetail> replyDetails;
	private LinearLayout replyContent;
	/**
	 * Text from the re-ask dialog, kept so the handler for request 55 can add it as a new player
	 * row without reloading the conversation.
	 */
	private String mReplyContent;
	
	@Override
	protected int LayoutId() {
		return R.layout.efun_pd_cs_reply_detail;
	}

	@Override
	protected String initTitle() {
		return ResUtil.findStringByName(getLifecycleActivity(), "cs_title_nav_reply");
	}

	@Override
	public void initView(View view) {
		// Arguments are read before the button lookup so the visibility check below uses the
		// passed replyType; with no bundle replyType stays 0 and no detail request is sent.
		Log.e("platform", "----------------->create:mBundle:"+mBundle);
		if (mBundle != null) {
			bean = (CsReplyItemBean) mBundle.getSerializable("KEY_COLLECTION");
			replyType = mBundle.getInt("KEY_REPLY_TYPE");
			
			requestData(createRequest(bean.getTgppid()));
		}
		reAskBtn = view.findViewById(R.id.cs_reply_reask_btn);
		replyContent = view.findViewById(ResUtil.findViewIdByName(getLifecycleActivity(), "container"));
		if (replyType == 1) {
			reAskBtn.setVisibility(View.GONE);
		}else {
			reAskBtn.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void initDatas() {
	}

	@Override
	public void initListeners() {
		reAskBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens a dialog with an edit box; an empty message is ignored, otherwise it goes
				// into mReplyContent first, because createReAskRequest reads that field.
				ViewUtils.createToast(getContext(), ResUtil.findLayoutIdByName(getContext(), "efun_pd_common_dialog_with_edittext"), ResUtil.findStyleIdByName(getContext(), "CS_Dialog"), new ViewUtils.OnDialogSelectStr() {
					
					@Override
					public void onSelect(String msg) {
						if (!TextUtils.isEmpty(msg)) {
							mReplyContent = msg;
							requestData(createReAskRequest(bean.getTgppid()));
						}
					}
				});
			}
		});
	}

	@Override
	public void onSuccess(int requestType, BaseResponse<?> response) {
		super.onSuccess(requestType, response);
		// Detail response: rows are drawn only when the code is "1000"; any other code leaves the
		// container empty.
		if (requestType == 54) {
			CsReplyDetailResponse reponse = (CsReplyDetailResponse) response;
			if (reponse.getData().getCode().equals("1000")) {
				replyDetails = reponse.getData().getmDetails();
				hasScore = reponse.getData().isHasScore();
				createCsAndPlayerDialog(replyDetails);
			}
		}
		
		// Re-ask response: on code "1000" the player's own text is appended as a player row, with
		// the same avatar rules as createCsAndPlayerDialog; the server message is shown whatever
		// the code.
		if (requestType == 55) {
			CommonStatusResponse reponse = (CommonStatusResponse) response;
			if (reponse.getData().getCode().equals("1000")) {
				View view = LayoutInflater.from(getLifecycleActivity()).inflate(ResUtil.findLayoutIdByName(getLifecycleActivity(), "efun_pd_cs_reply_player_item"), null);
				ImageView replyIcon = view.findViewById(ResUtil.findViewIdByName(getLifecycleActivity(), "cs_reply_detail_icon"));
				TextView replyDetail = view.findViewById(ResUtil.findViewIdByName(getLifecycleActivity(), "cs_reply_detail_content"));
				
				// With no custom icon the avatar falls back on sex: "0" picks the girl default,
				// any other value the boy default.
				if (SStringUtil.isEmpty(PlatDataManager.getInstanse().getUserData().getUserInfo().getIcon())) {
					if(PlatDataManager.getInstanse().getUserData().getUserInfo().getSex().equals("0")){
						replyIcon.setImageResource(AndroidScape.E_drawable.efun_pd_default_round_user_girl_icon);
					}else{
						replyIcon.setImageResource(AndroidScape.E_drawable.efun_pd_default_round_user_boy_icon);
					}
				} else {
					ImageManager.displayImage(PlatDataManager.getInstanse().getUserData().getUserInfo().getIcon(), replyIcon, ImageManager.IMAGE_SQUARE,getResources().getDimensionPixelSize(	AndroidScape.E_dimens.e_corners_radius_80));
				}
				
				if (!TextUtils.isEmpty(mReplyContent)) {
					replyDetail.setText(UrlUtils.getUrlSpannableString(getLifecycleActivity(), mReplyContent));
					replyDetail.setMovementMethod(LinkMovementMethod.getInstance());
				}
				
				replyContent.addView(view);
			}
			ToastUtils.toast(getLifecycleActivity(), reponse.getData().getMessage());
		}
		
		// Score response: on code "1000" the listener stored by showGradeDialog greys the stars
		// and marks the row as graded.
		if (requestType == 56) {
			CommonStatusResponse reponse = (CommonStatusResponse) response;
			if (reponse.getData().getCode().equals("1000")) {
				mOnEfunItemClickListener.onItemClick(0);
			}
			ToastUtils.toast(getLifecycleActivity(), reponse.getData().getMessage());
		}
		
	}

	@Override
	public void onFailure(int requestType, PlatBaseRequest baseRequest) {
		super.onFailure(requestType, baseRequest);
	}


	@Override
	public void onTimeout(int requestType, PlatBaseRequest baseRequest) {
		super.onTimeout(requestType, baseRequest);
	}

	/**
	 * Builds the conversation in list order, inflating a cs or player layout for each item by its
	 * role and adding it to replyContent. Reply text is made link-clickable, and an empty time
	 * hides the time view. After the last item a grading row may follow.
	 */
	private void createCsAndPlayerDialog(ArrayList<ReplyDetail> datas){
		for (int i = 0; i < datas.size(); i++) {
			String replyRole = datas.get(i).getReplyRole();
			String replyDes = datas.get(i).getContent();
			String csIcon = datas.get(i).getIcon();
			String csReplyTime = datas.get(i).getReplyTime();
			datas.get(i).getScore();
			final String tcspid = datas.get(i).getId();
			int res = 0;
			
			if (!TextUtils.isEmpty(replyRole)) {
				if (replyRole.equals("cs")) {
					res = R.layout.efun_pd_cs_reply_cs_item;
				}else if (replyRole.equals("player")) {
					res = R.layout.efun_pd_cs_reply_player_item;
				}
			}
			
			View view = LayoutInflater.from(getLifecycleActivity()).inflate(res, null);
			ImageView replyIcon = view.findViewById(R.id.cs_reply_detail_icon);
			TextView replyDetail = view.findViewById(R.id.cs_reply_detail_content);
			TextView replyTime = view.findViewById(R.id.reply_time);
			
			// Any role other than cs takes the avatar from the logged-in user's data, not from the
			// reply item.
			if (replyRole.equals("cs")) {
				if (TextUtils.isEmpty(csIcon)) {
					replyIcon.setImageResource(R.drawable.efun_pd_default_round_cs_icon);
				}else {
					ImageManager.displayImage(csIcon, replyIcon, ImageManager.IMAGE_SQUARE,getResources().getDimensionPixelSize(	AndroidScape.E_dimens.e_corners_radius_80));
				}
			}else {
				if (SStringUtil.isEmpty(PlatDataManager.getInstanse().getUserData().getUserInfo().getIcon())) {
					if(PlatDataManager.getInstanse().getUserData().getUserInfo().getSex().equals("0")){
						replyIcon.setImageResource(R.drawable.efun_pd_default_round_user_girl_icon);
					}else{
						replyIcon.setImageResource(R.drawable.efun_pd_default_round_user_boy_icon);
					}
				} else {
					ImageManager.displayImage(PlatDataManager.getInstanse().getUserData().getUserInfo().getIcon(), replyIcon, ImageManager.IMAGE_SQUARE,getResources().getDimensionPixelSize(	AndroidScape.E_dimens.e_corners_radius_80));
				}
			}
			
			if (!TextUtils.isEmpty(replyDes)) {
				replyDetail.setText(UrlUtils.getUrlSpannableString(getLifecycleActivity(), replyDes));
				replyDetail.setMovementMethod(LinkMovementMethod.getInstance());
			}
			
			// The time view is hidden rather than left blank when a reply carries no time.
			if (!TextUtils.isEmpty(csReplyTime)) {
				replyTime.setText(TimeFormatUtil.StringFormatDate3(csReplyTime));
			}else {
				replyTime.setVisibility(View.GONE);
			}
			
			replyContent.addView(view);
			
			// Only the last reply can be graded, and only when replyType is 1 and that reply is
			// from cs; with three replies this runs for i == 2.
			if (replyType == 1 && i == datas.size() - 1) {
				if (replyRole.equals("cs")) {
					View gradeView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.efun_pd_cs_reply_score_item, null);
					// Captured so the callback updates the same replyDetails entry this row shows.
					final int index = i;
					final LinearLayout starLayout = gradeView.findViewById(R.id.reply_stars_layout);
					final TextView starsTipsView = gradeView.findViewById(R.id.reply_stars_tips);
					// An already graded conversation gets only the graded text; otherwise a fresh
					// rating bar is added and the row becomes clickable.
					if (hasScore) {
						starsTipsView.setText(R.string.ss_graded);
					}else {
						final RatingBarView ratingBar = new RatingBarView(getContext());
						ratingBar.createdStarBar(null);
						starLayout.addView(ratingBar);
						// Tapping opens the grade dialog; its callback, run after a successful
						// score request, redraws the stars greyed with mEva, stores mEva in the
						// graded reply and swaps the stars for the graded text.
						gradeView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showGradeDialog(tcspid,new OnEfunItemClickListener() {
									
									@Override
									public void onItemClick(int which) {
										ratingBar.createdStarBarWidthGrey(mEva);
										replyDetails.get(index).setScore(mEva);
										starLayout.setVisibility(View.GONE);
										starsTipsView.setText(R.string.ss_graded);
									}
								});
							}
						});
					}
					replyContent.addView(gradeView);
				}
			}
		}
	}
	
	/**
	 * Detail request tagged 54 so onSuccess can tell its response apart; it carries the user token
	 * and the item's id.
	 */
	private CsQuestionDetailRequest createRequest(String mTgspid){
		CsQuestionDetailRequest mRequest = new CsQuestionDetailRequest(getLifecycleActivity(), PlatDataManager.getInstanse().getUserData().getToken(), mTgspid);
		mRequest.setReqType(54);
		return mRequest;
	}

	/**
	 * Re-ask request tagged 55; it reads mReplyContent, so that field must be set first, and
	 * passes an empty string as its last argument.
	 */
	private CsReplyReAskRequest createReAskRequest(String mTgspid){
		CsReplyReAskRequest mRequest = new CsReplyReAskRequest(getLifecycleActivity(), PlatDataManager.getInstanse().getUserData().getToken(), mTgspid,mReplyContent,"");
		mRequest.setReqType(55);
		return mRequest;
	}
	
	/**
	 * Score request tagged 56; the score is the decimal text of mEva, so a mEva of 4 is sent as
	 * "4".
	 */
	private PlayerScoreCsReplyRequest createPlayerScoreReq(String tgsp_id,String score,String content) {
		PlayerScoreCsReplyRequest mRequest = new PlayerScoreCsReplyRequest(getLifecycleActivity(), PlatDataManager.getInstanse().getUserData().getToken(), tgsp_id, score, content);
		mRequest.setReqType(56);
		return mRequest;
	}
	//评分对话框
	private void showGradeDialog(final String tcspid,OnEfunItemClickListener mOnEfunItemClickListener) {
		// The callback is kept in a field so the request-56 handler can reach it after this dialog
		// has closed.
		this.mOnEfunItemClickListener = mOnEfunItemClickListener;
		final Dialog dialog;
		dialog = new Dialog(getContext(), ResUtil.findStyleIdByName(getContext(), "CS_Dialog"));
		dialog.setContentView(R.layout.efun_pd_cs_reply_grade_dialog);
		TextView txtGrade = dialog.findViewById(R.id.txt_grade_question);
		final TextView txtDesTextView = dialog.findViewById(R.id.cs_reply_score_des_et);
		RatingBarView rating = dialog.findViewById(AndroidScape.E_id.ratingbar_grade_question);
		// Each tap on the rating bar overwrites mEva, so only the last tap counts; a callback
		// position of 2 stores 3.
		rating.createdStarBar(new OnEfunItemClickListener() {

			@Override
			public void onItemClick(int position) {
				mEva = position + 1;
			}
		});
		// Submit sends mEva and the typed description, then closes the dialog at once without
		// waiting for the response.
		txtGrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//提交评分
				String content = txtDesTextView.getEditableText().toString();
				requestData(createPlayerScoreReq(bean.getTgppid(), "" + mEva, content));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean autoControlDoor() {
		return true;
	}

	@Override
	public boolean loadImmediately() {
		return true;
	}

}
