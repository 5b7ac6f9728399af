package com.peldario.base.core.ui.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.bean.PeldarioUnitAuthor;
import com.peldario.base.core.base.cache.MyImageLoader;

/**
 * Use the {@link UnitDescriptionFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 
 */

public class UnitDescriptionFragment extends BaseFragment {
	// the fragment initialization parameters
	private static final String UNIT_DESCRIPTION_PARAM = "unit_description";
	/**
	 * The author travels through the arguments Bundle, so PeldarioUnitAuthor must be Serializable.
	 */
	private static final String UNIT_AUTHOR_PARAM = "unit_author";

	private String mUnitDescription;
	private PeldarioUnitAuthor author;

	private OnFragmentInteractionListener mListener;
	private TextView mUnitDescriptionTx;

	private View authorView; // 作者相关信息根布局View
	private ImageView avatarImg;
	private TextView teacherNameTx;
	private TextView authorDescriptionTx;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param unitDescription
	 *            讲座课描述
	 * 
	 * @return A new instance of fragment UnitDescriptionFragment.
	 */
	public static UnitDescriptionFragment newInstance(String unitDescription,
			PeldarioUnitAuthor author) {
		UnitDescriptionFragment fragment = new UnitDescriptionFragment();
		Bundle args = new Bundle();
		args.putString(UNIT_DESCRIPTION_PARAM, unitDescription);
		// The Bundle survives fragment recreation, while plain fields would not.
		args.putSerializable(UNIT_AUTHOR_PARAM, author);
		fragment.setArguments(args);
		return fragment;
	}

	public UnitDescriptionFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments both fields stay null, and updateView then leaves the text alone and
		// hides the author block.
		if (getArguments() != null) {
			mUnitDescription = getArguments().getString(UNIT_DESCRIPTION_PARAM);
			author = (PeldarioUnitAuthor) getArguments().getSerializable(
					UNIT_AUTHOR_PARAM);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_unit_description, null);
		mUnitDescriptionTx = (TextView) view
				.findViewById(R.id.unit_description_tx);
		mUnitDescriptionTx.setText(mUnitDescription);

		authorView = view.findViewById(R.id.author_view);
		avatarImg = (ImageView) view.findViewById(R.id.avatar_img);
		teacherNameTx = (TextView) view.findViewById(R.id.teacher_name_tx);
		authorDescriptionTx = (TextView) view
				.findViewById(R.id.author_description_tx);

		// Must run after the findViewById calls above, since updateView writes to these views.
		updateView();

		return view;
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Called before onCreate or onCreateView, it only keeps the values (in the arguments too, which
	 * onCreate reads), and onCreateView then shows them.
	 */
	public void setUnitInofo(String unitDescription, PeldarioUnitAuthor author) {
		this.mUnitDescription = unitDescription;
		this.author = author;
		if (getArguments() == null) {
			setArguments(new Bundle());
		}
		getArguments().putString(UNIT_DESCRIPTION_PARAM, unitDescription);
		getArguments().putSerializable(UNIT_AUTHOR_PARAM, author);
		updateView();
	}

	private void updateView() {
		if (mUnitDescriptionTx == null) {
			return;
		}
		// A null description keeps whatever text is already shown.
		if (mUnitDescription != null) {
			mUnitDescriptionTx.setText(mUnitDescription);
		}
		if (author != null) {
			authorView.setVisibility(View.VISIBLE);
			MyImageLoader.getInstance().displayImage(author.getAvatar(),
					avatarImg, R.drawable.user_portrait,
					MyImageLoader.executorService);
			// An empty name keeps the previous text and does not clear it.
			if (!TextUtils.isEmpty(author.getRealname())) {
				teacherNameTx.setText(author.getRealname());
			}
			// The description row collapses when empty, so no blank gap is left under the name.
			if (!TextUtils.isEmpty(author.getDescription())) {
				authorDescriptionTx.setVisibility(View.VISIBLE);
				authorDescriptionTx.setText(author.getDescription());
			} else {
				authorDescriptionTx.setVisibility(View.GONE);
			}
		} else {
			authorView.setVisibility(View.GONE);
		}
	}

	/**
	 * Callback for passing interaction events from this fragment to its host.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

}
