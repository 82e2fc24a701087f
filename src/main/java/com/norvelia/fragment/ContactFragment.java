/*
 * Shows the contacts stored in ContactDB, with two entry rows that open the full and department
 * contact lists. The list is reloaded from the database each time the fragment resumes. Title, id
 * and isRoot come from the host activity's intent. Button and row clicks go through onClick or the
 * item listener to ClientController navigation methods.
 */
package com.norvelia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelia.adapter.ContactAdapter;
import com.norvelia.bean.Contact;
import com.norvelia.cjdb.R;
import com.norvelia.db.ContactDB;
import com.norvelia.service.ClientController;
import com.norvelia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = ContactFragment.class.getSimpleName();

	private LinearLayout ll_layout01;
	private LinearLayout ll_layout02;

	private Button searchButton;
	private Button backButton;

	private ListView listView002;

	private ContactAdapter adapter;

	private ContactDB contDb;

	/**
	 * getData clears and refills this same object rather than replacing it, so an adapter holding
	 * the reference sees each reload after notifyDataSetChanged.
	 */
	private List<Contact> list = new ArrayList<Contact>();

	private ClientController controller;

	private String currentId;

	private final int ROW_COUNT = 1000;
	private boolean isRequesting = false;
	private boolean isResume = false;
	private boolean isRoot = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		controller = ClientController.getController(getActivity());
		View view = inflater.inflate(R.layout.fragment_contact_update,container,false);

		// Missing extras leave title and currentId null and isRoot true. A null or empty title
		// keeps the layout's own title text.
		String title = getActivity().getIntent().getStringExtra("title");
		currentId = getActivity().getIntent().getStringExtra("id");
		isRoot = getActivity().getIntent().getBooleanExtra("isRoot", true);

		if (!TextUtils.isEmpty(title)) {
			((TextView) view.findViewById(R.id.title)).setText(title);

		}

		searchButton = (Button) view.findViewById(R.id.search_button);
		backButton = (Button) view.findViewById(R.id.back_button);

		contDb = new ContactDB(getActivity());

		ll_layout01 = (LinearLayout) view.findViewById(R.id.ll_layout01);
		ll_layout02 = (LinearLayout) view.findViewById(R.id.ll_layout02);

		// The data is loaded before the adapter is built, so the first layout already shows the
		// stored contacts.
		getData();
		listView002 = (ListView) view.findViewById(R.id.listView002);
		adapter = new ContactAdapter(getActivity(), list);
		listView002.setAdapter(adapter);

		setListeners();

		return view;
	}

	private void getData() {
		// Copies every contact returned by the database into list, replacing any earlier ones.
		List<Contact> temp = contDb.get();
		list.clear();
		list.addAll(temp);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void setListeners() {
		searchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		ll_layout01.setOnClickListener(this);
		ll_layout02.setOnClickListener(this);
		listView002.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes list directly, which matches the rows because the adapter
				// was built on this list.
				controller.goContactDetailActivity(getActivity(), list.get(position));
			}
		});
	}

	private void showToast(String str) {
	}


	@Override
	public void onResume()
	{
		super.onResume();

		isResume = true;
		// Reloads on every resume, so contacts changed on another screen show up on return. On the
		// first start this repeats the load from onCreateView.
		getData();
		adapter.notifyDataSetChanged();
		LogUtils.log("---","---");

	}

	@Override
	public void onPause()
	{
		super.onPause();
		isResume = false;


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.search_button:
				controller.goSearchActivity(getActivity());
				break;
			case R.id.back_button:
				getActivity().finish();
				break;
			case R.id.more_button:
				getActivity().openOptionsMenu();
				break;
			case R.id.ll_layout01:
				// Both calls pass "0" as the last argument. The third argument picks the list: "0"
				// for all contacts and "1" for department contacts.
				controller.goContactActivity(getActivity(), getString(R.string.all_contact), "0", "0");
				break;
			case R.id.ll_layout02:
				controller.goContactActivity(getActivity(), getString(R.string.department_contact), "1", "0");
				break;
		}
	}

}
