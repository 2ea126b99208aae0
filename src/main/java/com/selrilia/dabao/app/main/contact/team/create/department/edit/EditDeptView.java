/*
 * View contract for the department editor; adds nothing to BaseView.
 */
package com.selrilia.dabao.app.main.contact.team.create.department.edit;

import com.selrilia.dabao.app.base.BaseView;

public interface EditDeptView extends BaseView {

}
