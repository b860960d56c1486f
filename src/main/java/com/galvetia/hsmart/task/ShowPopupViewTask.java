package com.galvetia.hsmart.task;

/**
 * 팝업 뷰를 띄우는 작업: 서브 뷰(SubViewActivity)와 같은 화면, 같은 파라미터이다.
 */
public class ShowPopupViewTask extends ShowSubViewTask {
}
