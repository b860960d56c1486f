package com.galvetia.hsmart.core.view;

import com.galvetia.hsmart.core.common.Response;

/**
 * <pre>
 * Service에 대한 결과를 View 단에 전달하는 Interface, ref. IRequestListener
 * </pre>
 * 
 */
public interface IResponseListener {

        /**
         * data protocal의 stackelement에 대한 service 수행 결과에 대해 성공인 경우 호출되는 callback method
         * 
         * @param response Response data 객체
         */
        public void onSuccess(Response response);

        /**
         * data protocal stackelement 대한 service 수행 결과에 대해 오류인 경우 호출되는 callback method
         * 
         * @param response Response data 객체
         */
        public void onError(Response response);

}
