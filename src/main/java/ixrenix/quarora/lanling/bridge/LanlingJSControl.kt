/*
 * Ready-made javascript: snippets for a web view to run against the loaded page.
 */
package ixrenix.quarora.lanling.bridge

/**
 * 清除JS光标并隐藏
 */
const val blur = """
    javascript: 
    var ele = document.getElementById('comment')
    if(ele != null) { 
        ele.blur() 
    }
"""

/**
 * Posts a getFormValues message to the window. A listener passes the returned formValues to
 * lanling.getSubmitData and then removes itself.
 */
const val getFormValue =
    "javascript:function messageListener(event){const postMessageData=event&&event.data;if(postMessageData.type==='getFormValues'){const formValues=postMessageData.formValues;if(formValues){lanling.getSubmitData(formValues);window.removeEventListener('message',messageListener)}}}window.addEventListener('message',messageListener);window.postMessage({type: 'getFormValues'}, '*')"
