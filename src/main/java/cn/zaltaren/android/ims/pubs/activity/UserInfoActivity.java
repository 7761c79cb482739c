/*
 * Shows and edits the signed-in user's profile held in Pub.user, with a layout that changes by
 * user type: type OTHER gets its own phone field plus area, industry and fee-type spinners,
 * students get most fields locked, and teachers lose the parent-name and class rows. For type
 * OTHER, onCreate calls doInBack with one argument, and getData's non-empty-argument branch fills
 * the three lists that showData then refreshes and selects from. The save button calls doInBack
 * with no arguments, which takes getData's other branch and sends the form to API.updateUserInfo.
 * showData copies the form back into Pub.user when the response code is 0. Spinner choices are
 * kept in areaId, gradeId and iFeeId until that request reads them.
 */
package cn.zaltaren.android.ims.pubs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaltaren.android.ims.R;
import cn.zaltaren.android.ims.db.DbActivity;
import cn.zaltaren.android.ims.model.NormalInfo;
import cn.zaltaren.android.ims.model.UpdateInfoResp;
import cn.zaltaren.android.ims.model.UserInfo;
import cn.zaltaren.android.ims.pubs.API;
import cn.zaltaren.android.ims.pubs.Logout;
import cn.zaltaren.android.ims.pubs.Pub;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the three buttons itself through View.OnClickListener; the spinners use the separate
 * spinnerListener field instead.
 */
public class UserInfoActivity extends DbActivity implements View.OnClickListener{

	TextView txt_title;
	TextView txt_account;
	TextView txt_mobile;
	TextView txt_classname,txt_school;
	EditText edt_ename;
	EditText edt_truename;
	EditText edt_mobile1;
	EditText edt_mobile2;
	EditText edt_email;
	Button	btn_setPassword;
	Button	btn_save;
	Button	btn_reset;
	
	/**
	 * These rows are looked up only in the user-type branches of onCreate that hide or show them,
	 * so most stay null for other user types.
	 */
	LinearLayout layout_other_phone,layout_user3,layout_school,layout_classname,layout_smsnum;
	LinearLayout layout_parentname,layout_mobile1,layout_mobile2;
	EditText edt_other_mobile;
	
	Spinner spinner_area;
	Spinner spinner_feetype;
	Spinner spinner_industry;
	TextView txt_gradetitle;
	/**
	 * Created only for user type OTHER, and each wraps the list object beneath it, so the lists
	 * must be filled in place, never replaced.
	 */
	private ArrayAdapter<?> adapter_area;
	private ArrayAdapter<?> adapter_feetype;
	private ArrayAdapter<?> adapter_industry;
	List<NormalInfo> areaList = new ArrayList<NormalInfo>();
	/**
	 * Backs the industry spinner, despite the name; the grade title label is renamed to industry
	 * for type OTHER.
	 */
	List<NormalInfo> gradeList = new ArrayList<NormalInfo>();
	List<NormalInfo> iFeeList  = new ArrayList<NormalInfo>();
	
	/**
	 * Ids sent to API.updateUserInfo; they stay 0 until a spinner reports a selection.
	 */
	private int areaId = 0;
	private int gradeId = 0;
	private int iFeeId = 0;
	
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        this.setContentView(R.layout.activity_userinfo);
        
        // Adds this screen to the shared list kept in Logout.
        Logout.activityList.add(this);
        

        // Every type other than OTHER hides layout_user3. Type OTHER instead hides the two extra
        // phone rows and the school, parent, class and SMS rows, and shows its own phone field.
        if(Pub.user.getUserType()!=Pub.USERTYPE_OTHER){
        	layout_user3=(LinearLayout) this.findViewById(R.id.layout_user3);
        	layout_user3.setVisibility(View.GONE);
        }else{
        	layout_mobile1=(LinearLayout)this.findViewById(R.id.layout_mobile1);
        	layout_mobile1.setVisibility(View.GONE);
        	layout_mobile2=(LinearLayout)this.findViewById(R.id.layout_mobile2);
        	layout_mobile2.setVisibility(View.GONE);
        	
        	layout_school=(LinearLayout) this.findViewById(R.id.layout_school);
        	layout_school.setVisibility(View.GONE);
        	layout_parentname=(LinearLayout) this.findViewById(R.id.layout_parentname);
        	layout_parentname.setVisibility(View.GONE);
        	layout_classname=(LinearLayout) this.findViewById(R.id.layout_classname);
        	layout_classname.setVisibility(View.GONE);
        	layout_smsnum=(LinearLayout) this.findViewById(R.id.layout_smsnum);
        	layout_smsnum.setVisibility(View.GONE);
        	
        	layout_other_phone = (LinearLayout)this.findViewById(R.id.layout_other_phone);
        	layout_other_phone.setVisibility(View.VISIBLE);
        	edt_other_mobile=(EditText) findViewById(R.id.edt_other_mobile);
        }
        
        // Teachers also hide the parent-name and class rows, which the OTHER branch above never
        // reaches for them.
        if(Pub.user.getUserType()==Pub.USERTYPE_TEACHER){
        	layout_parentname=(LinearLayout) this.findViewById(R.id.layout_parentname);
        	layout_parentname.setVisibility(View.GONE);
        	layout_classname=(LinearLayout) this.findViewById(R.id.layout_classname);
        	layout_classname.setVisibility(View.GONE);
        }
        
        txt_title = (TextView)findViewById(R.id.txt_title);
        txt_title.setText("个人信息");
        txt_gradetitle = (TextView)findViewById(R.id.txt_gradetitle);
        txt_gradetitle.setText("班　　级:");
        
        txt_school=(TextView) this.findViewById(R.id.txt_school);
        txt_account=(TextView) this.findViewById(R.id.txt_account);
        txt_mobile = (TextView)this.findViewById(R.id.txt_mobile);
        txt_classname = (TextView)this.findViewById(R.id.txt_classname);
        
        // Read-only fields are filled straight from Pub.user; the edit fields below are filled
        // from it too, so the form opens with the stored values.
        txt_school.setText(Pub.user.getSchool());
        txt_account.setText(Pub.user.getAccount());
        txt_mobile.setText(Pub.user.getMobile());
        txt_classname.setText(Pub.user.getClassName());
        
        edt_ename=(EditText) this.findViewById(R.id.edt_ename);
        edt_truename=(EditText) this.findViewById(R.id.edt_name);
        edt_mobile1=(EditText) this.findViewById(R.id.edt_mobile1);
        edt_mobile2=(EditText) this.findViewById(R.id.edt_mobile2);
        edt_email=(EditText) this.findViewById(R.id.edt_email);

        edt_ename.setText(Pub.user.getEName());
        edt_truename.setText(Pub.user.getName());
        edt_mobile1.setText(Pub.user.getTelA());
        edt_mobile2.setText(Pub.user.getTelB());
        edt_email.setText(Pub.user.getEmail());
        
        btn_setPassword = (Button)this.findViewById(R.id.setpasswd_btn);
        btn_setPassword.setOnClickListener(this);
        
        btn_save = (Button)findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        
        btn_reset = (Button)findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(this);
        
        
        // Students can edit only the email field; the other edit fields are disabled and made
        // unfocusable.
        if(Pub.user.getUserType()==Pub.USERTYPE_STUDENT){
        	edt_ename.setEnabled(false);
        	edt_ename.setFocusable(false);
            edt_mobile1.setEnabled(false);
            edt_mobile1.setFocusable(false);
            edt_mobile2.setEnabled(false);
            edt_mobile2.setFocusable(false);
            edt_truename.setEnabled(false);
            edt_truename.setFocusable(false);
        }
        
        // This block needs edt_other_mobile, which only the OTHER branch near the top looks up.
        if(Pub.user.getUserType()==Pub.USERTYPE_OTHER){
        	edt_other_mobile.setText(Pub.user.getMobile());
            txt_gradetitle.setText("行业");
            spinner_area = (Spinner)this.findViewById(R.id.spinner_area);
            spinner_industry = (Spinner)this.findViewById(R.id.spinner_industry);
            spinner_feetype = (Spinner)this.findViewById(R.id.spinner_feetype);
           
        	// The adapters start empty because the lists are empty at this point; entries appear
        	// only after showData calls notifyDataSetChanged.
        	adapter_area = new ArrayAdapter<NormalInfo>(this, R.layout.item_spinner,areaList);
        	adapter_area.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	spinner_area.setAdapter(adapter_area);
        	spinner_area.setVisibility(View.VISIBLE);
        	
        	adapter_industry = new ArrayAdapter<NormalInfo>(this, R.layout.item_spinner,gradeList);
        	adapter_industry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	spinner_industry.setAdapter(adapter_industry);
        	spinner_industry.setVisibility(View.VISIBLE);
        	
        	adapter_feetype = new ArrayAdapter<NormalInfo>(this, R.layout.item_spinner,iFeeList);
        	adapter_feetype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	spinner_feetype.setAdapter(adapter_feetype);
        	spinner_feetype.setVisibility(View.VISIBLE);
            
            //select spinner item
            spinner_area.setOnItemSelectedListener(spinnerListener);
            spinner_industry.setOnItemSelectedListener(spinnerListener);
            spinner_feetype.setOnItemSelectedListener(spinnerListener);
            this.doInBack("");//获取行业等列表信息
        }
    }
    
    /**
     * Maps the selected position to an id in the matching list. For example, choosing position 2
     * in the area spinner stores areaList.get(2).getId() in areaId.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// One listener serves all three spinners, so the view id decides which field is
			// written.
			switch (parent.getId()){
				case R.id.spinner_area:
					areaId = areaList.get(position).getId();
					break;
				case R.id.spinner_industry:
					gradeId = gradeList.get(position).getId();
					break;
				case R.id.spinner_feetype:
					iFeeId = iFeeList.get(position).getId();
					break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
    	
    };
    
    /**
     * The argument count picks the job. Any argument loads the three reference lists, and no
     * argument sends the current form as an update.
     */
    public Object getData(Object... objects) {
    	
    	if(objects.length != 0){
        	List<NormalInfo> list = API.getAreaList();  //获取区域列表信息
        	// A null result from an API call skips that list, so it stays as it was and its
        	// spinner stays empty.
        	if(list != null)
        		areaList.addAll(list);
        	
        	list = API.getGradeList(); //获取行业列表信息
        	if(list != null)
        		gradeList.addAll(list);
        	
        	list = API.getIFeeMList(); //获取收费标准列表信息
        	if(list != null)
        		iFeeList.addAll(list);
        	
        	// The empty string is the marker showData checks to refresh the spinners.
        	return "";
        }
        else{//update my userInfo
            String name = edt_truename.getText().toString();
            String eName = edt_ename.getText().toString();
            // By default the mobile number comes from the read-only label, so it goes back
            // unchanged. Type OTHER sends the edited value from its own field instead.
            String mobile = txt_mobile.getText().toString();
            String telA = edt_mobile1.getText().toString();
            String telB = edt_mobile2.getText().toString();
            String email = edt_email.getText().toString();
            
            if(Pub.user.getUserType()==Pub.USERTYPE_OTHER){
            	mobile = edt_other_mobile.getText().toString();
            }

            // Sends the spinner ids even for non-OTHER users, where they are still 0.
            UpdateInfoResp resp = API.updateUserInfo(name, eName, mobile, telA, telB, email,areaId,gradeId,iFeeId);  
            return resp;
        }
    } 
    
    public void showData(Object object){
    	 // Branches on the result's type, matching the two kinds of value getData returns.
    	 if (object instanceof UpdateInfoResp) {
             UpdateInfoResp resp = (UpdateInfoResp) object;
             // A code of 0 counts as success; any other code shows the response's desc text
             // instead.
             if (resp != null && resp.getCode() == 0) {
                 Toast.makeText(this, "修改成功！", Toast.LENGTH_LONG).show();
                 // 更新保存用户信息（已登录状态）
                 UserInfo userInfo = Pub.user;
                 userInfo.setEName(edt_ename.getText().toString());
                 userInfo.setName(edt_truename.getText().toString());
                 userInfo.setTelA(edt_mobile1.getText().toString());
                 userInfo.setTelB(edt_mobile2.getText().toString());
                 userInfo.setEmail(edt_email.getText().toString());
                 // The branch tests Pub.userType, while the rest of the class tests
                 // Pub.user.getUserType().
                 if(Pub.userType==Pub.USERTYPE_OTHER){
                	 userInfo.setMobile(edt_other_mobile.getText().toString());
                	 userInfo.setAreaId(areaId);
                	 userInfo.setGradeId(gradeId);
                	 userInfo.setIFeeType(iFeeId);
                 }
                 
                 Pub.user = userInfo;
                 
             } else
                 Toast.makeText(this, resp.getDesc(), Toast.LENGTH_LONG).show();
          }else if("".equals(object)){
        	  // Tells each spinner that getData has added entries to its list, so it redraws with
        	  // them.
        	  adapter_area.notifyDataSetChanged();
        	  adapter_feetype.notifyDataSetChanged();
        	  adapter_industry.notifyDataSetChanged();
        	  // Only type OTHER has spinners, so it is the only case that restores saved
        	  // selections.
        	  switch (Pub.user.getUserType()) {
					case Pub.USERTYPE_OTHER:
						spinner_area.setSelection(findPos(areaList,Pub.user.getAreaId()));
						spinner_feetype.setSelection(findPos(iFeeList, Pub.user.getIFeeType()));
						spinner_industry.setSelection(findPos(gradeList, Pub.user.getGradeId()));
						break;
					default:
						break;
				}
          }
    }
    
    /**
     * Returns the index of the first entry whose id matches. With no match, or an empty list, it
     * returns 0, the first entry, which the spinner shows anyway.
     */
    private int findPos(List<NormalInfo> list,int id){
    	// With ids [3, 7, 9] and id 7, the loop returns 1 on its second pass; with id 5 it
    	// finishes and returns 0.
    	int pos = 0;
        for (NormalInfo normalInfo : list) {
			if(normalInfo.getId() == id)
				return pos;
			pos++;
		}
		return 0;
    	
    }
    
	@Override
	public void onClick(View view ) {
		switch (view .getId()) {
		case R.id.setpasswd_btn:
			Intent setpasswd = new Intent();
			setpasswd.setClass(this, SetPasswordActivity.class);
			startActivity(setpasswd);
			break;
		case R.id.btn_save:
			// Calling with no arguments makes getData take its update branch.
			this.doInBack();//更新用户信息
			break;
		// Restores the fields from Pub.user, which showData updates after a successful save, so
		// this goes back to the last saved values rather than to those from the screen's opening.
		case R.id.btn_reset://重置为原有信息
			txt_classname.setText(Pub.user.getClassName());
			// Looks up the same views that onCreate found, so the fields keep pointing at the same
			// widgets.
			edt_ename=(EditText) this.findViewById(R.id.edt_ename);
	        edt_truename=(EditText) this.findViewById(R.id.edt_name);
	        edt_mobile1=(EditText) this.findViewById(R.id.edt_mobile1);
	        edt_mobile2=(EditText) this.findViewById(R.id.edt_mobile2);
	        edt_email=(EditText) this.findViewById(R.id.edt_email);

	        edt_ename.setText(Pub.user.getEName());
	        edt_truename.setText(Pub.user.getName());
	        edt_mobile1.setText(Pub.user.getTelA());
	        edt_mobile2.setText(Pub.user.getTelB());
	        edt_email.setText(Pub.user.getEmail());
	        if(Pub.userType==Pub.USERTYPE_OTHER){
	       	 	edt_other_mobile.setText(Pub.user.getMobile());
	       	 	// Uses the same lookup as showData, so a saved id missing from its list selects the
	       	 	// first entry.
	       	 	spinner_area.setSelection(findPos(areaList,Pub.user.getAreaId()));
				spinner_feetype.setSelection(findPos(iFeeList, Pub.user.getIFeeType()));
				spinner_industry.setSelection(findPos(gradeList, Pub.user.getGradeId()));
	        }
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls Logout.exit with this._parent instead of simply closing this screen.
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			Logout.exit(this._parent);
		}
		// Back is consumed here; every other key goes on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
