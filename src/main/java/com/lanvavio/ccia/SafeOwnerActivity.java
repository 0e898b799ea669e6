/*
 * Collects the names and ID numbers of the car owner, policyholder and insured for a car insurance
 * order, stores them in the shared SafeSelfBean from ApplicationHelper, then moves on to
 * SafeDriverActivity. On creation the layout is set, views are bound, and init refills the fields
 * and the toggle from that bean, so earlier input reappears. The toggle sets isEqual and hides or
 * shows ll_chezhu. The next button then runs isEquals or notEquals: each validates in a fixed
 * order and shows the first failing message through ClspAlert, or writes all six bean values and
 * starts the next screen.
 */
package com.lanvavio.ccia;

import android.os.Bundle;
import android.view.View;

import com.lanvavio.ccia.bean.SafeSelfBean;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.tools.NoEmojiEditText;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.InsApplication;
import com.zcw.togglebutton.ToggleButton;

public class SafeOwnerActivity extends BaseSafeActivity {

    private NoEmojiEditText carName;
    private NoEmojiEditText carIdCard;
    private NoEmojiEditText name;
    private NoEmojiEditText idCard;
    /**
     * bbxrxm and bbxrsfz form the third name/ID pair; notEquals alerts about them as the insured's
     * name and ID and stores them through setBeibaoxianrenxingming and
     * setBeibaoxianrenshenfenzheng.
     */
    private NoEmojiEditText bbxrxm;
    private NoEmojiEditText bbxrsfz;
    private ToggleButton toggle;
    // true when the car owner, policyholder and insured are the same person
    private boolean isEqual = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InsApplication.getInstance().addActivity(this);
        baseContentView(R.layout.activity_safe_owner);
        // findViews must run before init, because init writes into the fields and toggle that
        // findViews assigns.
        findViews();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void findViews() {
        carName = (NoEmojiEditText) findViewById(R.id.czxm);
        carIdCard = (NoEmojiEditText) findViewById(R.id.czsfzh);
        name = (NoEmojiEditText) findViewById(R.id.tbrxm);
        idCard = (NoEmojiEditText) findViewById(R.id.tbrsfz);
        bbxrxm = (NoEmojiEditText) findViewById(R.id.bbxrxm);
        bbxrsfz = (NoEmojiEditText) findViewById(R.id.bbxrsfz);
        toggle = (ToggleButton) findViewById(R.id.toggle);
        toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // isEqual is assigned only here, so the next button always follows the toggle's
                // last reported state.
                isEqual = on;
                if (isEqual) {
                    findViewById(R.id.ll_chezhu).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll_chezhu).setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEqual) {
                    isEquals();
                } else {
                    notEquals();
                }
            }
        });
    }

    /**
     * Single-person path: only name and idCard are read. Checks run in this order: ID empty, name
     * empty, ID format via ApplicationHelper.isIdCard. On success the same pair is written as
     * owner, policyholder and insured, replacing any separate values saved earlier; name A with a
     * valid ID B gives all three roles A/B.
     */
    private void isEquals() {
        if (idCard.getText().length() == 0) {
            ClspAlert.getInstance().show(this, "请输入投保人身份证号");
        } else if (name.getText().toString().length() == 0) {
            ClspAlert.getInstance().show(this, "请输入投保人姓名");
        } else if (idCard.getText().toString().length() != 0
                && !ApplicationHelper.isIdCard(idCard.getText().toString())) {
            ClspAlert.getInstance().show(this, "请检查投保人身份证号");
        } else {
            ApplicationHelper.getSafeSelfBean().setChezhuxingming(
                    name.getText().toString());
            ApplicationHelper.getSafeSelfBean().setChezhushenfenzheng(
                    idCard.getText().toString());
            ApplicationHelper.getSafeSelfBean().setToubaorenxingming(
                    name.getText().toString());
            ApplicationHelper.getSafeSelfBean().setToubaorenshenfenzheng(
                    idCard.getText().toString());
            ApplicationHelper.getSafeSelfBean().setBeibaoxianrenxingming(
                    name.getText().toString());
            ApplicationHelper.getSafeSelfBean().setBeibaoxianrenshenfenzheng(
                    idCard.getText().toString());
            baseStart(SafeDriverActivity.class);
        }
    }

    /**
     * Owner name and ID are required, and the owner ID must pass isIdCard. The policyholder pair
     * and the bbxrxm/bbxrsfz pair may both stay empty, but each must be filled completely or not
     * at all, and a filled ID must pass isIdCard. A policyholder name with an empty ID shows the
     * missing-ID alert, while both empty pass.
     */
    private void notEquals() {
        if (carName.getText().toString().length() == 0) {
            ClspAlert.getInstance().show(this, "请输入车主姓名");
        } else if (carIdCard.getText().toString().length() == 0) {
            ClspAlert.getInstance().show(this, "请输入车主身份证号");
        } else if (!ApplicationHelper.isIdCard(carIdCard.getText().toString())) {
            ClspAlert.getInstance().show(this, "请检查车主身份证号");
        } else if (name.getText().toString().length() != 0
                && idCard.getText().length() == 0) {
            ClspAlert.getInstance().show(this, "请输入投保人身份证号");
        } else if (name.getText().toString().length() == 0
                && idCard.getText().length() != 0) {
            ClspAlert.getInstance().show(this, "请输入投保人姓名");
        } else if (idCard.getText().toString().length() != 0
                && !ApplicationHelper.isIdCard(idCard.getText().toString())) {
            ClspAlert.getInstance().show(this, "请检查投保人身份证号");
        } else if (bbxrxm.getText().toString().length() != 0
                && bbxrsfz.getText().length() == 0) {
            ClspAlert.getInstance().show(this, "请输入被保险人身份证号");
        } else if (bbxrxm.getText().toString().length() == 0
                && bbxrsfz.getText().length() != 0) {
            ClspAlert.getInstance().show(this, "请输入被保险人姓名");
        } else if (bbxrsfz.getText().toString().length() != 0
                && !ApplicationHelper.isIdCard(bbxrsfz.getText().toString())) {
            ClspAlert.getInstance().show(this, "请检查被保险人身份证号");
        } else {
            // Values are copied as entered, so optional pairs left empty replace earlier bean
            // values with empty strings.
            ApplicationHelper.getSafeSelfBean().setChezhuxingming(
                    carName.getText().toString());
            ApplicationHelper.getSafeSelfBean().setChezhushenfenzheng(
                    carIdCard.getText().toString());
            ApplicationHelper.getSafeSelfBean().setToubaorenxingming(
                    name.getText().toString());
            ApplicationHelper.getSafeSelfBean().setToubaorenshenfenzheng(
                    idCard.getText().toString());
            ApplicationHelper.getSafeSelfBean().setBeibaoxianrenxingming(
                    bbxrxm.getText().toString());
            ApplicationHelper.getSafeSelfBean().setBeibaoxianrenshenfenzheng(
                    bbxrsfz.getText().toString());
            baseStart(SafeDriverActivity.class);
        }
    }

    /**
     * Null bean values are skipped, leaving those fields as the layout set them. The toggle
     * follows bean.isEqual(), not the isEqual field, which starts true.
     */
    private void init() {
        SafeSelfBean bean = ApplicationHelper.getSafeSelfBean();
        if (bean.getChezhuxingming() != null) {
            carName.setText(bean.getChezhuxingming());
        }
        if (bean.getChezhushenfenzheng() != null) {
            carIdCard.setText(bean.getChezhushenfenzheng());
        }
        if (bean.getToubaorenxingming() != null) {
            name.setText(bean.getToubaorenxingming());
        }
        if (bean.getToubaorenshenfenzheng() != null) {
            idCard.setText(bean.getToubaorenshenfenzheng());
        }
        if (bean.getBeibaoxianrenshenfenzheng() != null) {
            bbxrsfz.setText(bean.getBeibaoxianrenshenfenzheng());
        }
        if (bean.getBeibaoxianrenxingming() != null) {
            bbxrxm.setText(bean.getBeibaoxianrenxingming());
        }

        if (!bean.isEqual()) {
            toggle.toggle(false);
        } else {
            toggle.toggleOn();
        }
    }
}
