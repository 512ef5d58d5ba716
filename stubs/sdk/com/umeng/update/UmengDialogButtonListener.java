// Stand-in for Umeng update (com.umeng.update): told which button of the update dialog was chosen.
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
