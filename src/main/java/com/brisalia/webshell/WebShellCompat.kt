/*
 * Adjusts page inputs for typing inside the WebView. install injects a script that restyles
 * inputs, rewrites their attributes and keeps focus and scrolling usable, while attachFocus lets
 * touches give the view keyboard focus. The script guards itself with a window flag, so repeat
 * runs on one page do nothing, but each newly loaded page needs another install.
 */
package com.brisalia.webshell

import android.view.MotionEvent
import android.view.View
import android.webkit.WebView

/**
 * Script steps: add one style element; turn email, tel and number inputs into text while keeping
 * the keyboard via inputmode; set autocomplete off, overriding an existing value only inside the
 * wrapper rows; disable autocapitalize, autocorrect and spellcheck; treat inputs added later the
 * same way via a MutationObserver; in the capture phase, focus a wrapper row's input when a click
 * inside it misses buttons and links; and 300 ms after focus, center the input in view.
 */
object WebShellCompat {
    // 注入脚本：CSS 强制输入框字号 16px、最小高度 24px，并做 DOM 输入类型兼容。
    private const val SCRIPT = """
(function(){
  if (window.__quantxShellFix) return;
  window.__quantxShellFix = 1;
  var css = document.createElement('style');
  css.setAttribute('data-quantx-shell','1');
  css.textContent = [
    'input,textarea{',
    '-webkit-user-select:text !important;user-select:text !important;',
    '-webkit-text-fill-color:currentColor;caret-color:#8cffb9;opacity:1 !important;}',
    '.auth-input input,.amount-input input,.wallet-input input,',
    'input[type=email],input[type=tel],input[type=number],input[type=password],input[type=text]{',
    'font-size:16px !important;min-height:24px;}',
    '.auth-input svg,.auth-input .icon,.amount-input svg,.wallet-input svg{pointer-events:none !important;}',
    '.phone-shell{height:100vh;height:100dvh;}',
    'input:-webkit-autofill,input:-webkit-autofill:hover,input:-webkit-autofill:focus{',
    '-webkit-text-fill-color:currentColor !important;transition:background-color 99999s ease-out 0s;}'
  ].join('');
  (document.head || document.documentElement).appendChild(css);
  function fix(el){
    if (!el || el.tagName !== 'INPUT' && el.tagName !== 'TEXTAREA') return;
    var t = (el.getAttribute('type') || 'text').toLowerCase();
    if (t === 'email') {
      el.setAttribute('type','text');
      el.setAttribute('inputmode','email');
    } else if (t === 'tel') {
      el.setAttribute('type','text');
      if (!el.getAttribute('inputmode')) el.setAttribute('inputmode','tel');
    } else if (t === 'number') {
      el.setAttribute('type','text');
      if (!el.getAttribute('inputmode')) el.setAttribute('inputmode','decimal');
    }
    if (el.closest && el.closest('.auth-input,.amount-input,.wallet-input')) el.setAttribute('autocomplete','off');
    else if (!el.getAttribute('autocomplete')) el.setAttribute('autocomplete','off');
    el.setAttribute('autocapitalize','none');
    el.setAttribute('autocorrect','off');
    el.spellcheck = false;
    el.style.setProperty('-webkit-user-select','text');
    el.style.setProperty('-webkit-text-fill-color','currentColor');
    el.style.opacity = '1';
  }
  function scan(root){
    if (!root || !root.querySelectorAll) return;
    var list = root.querySelectorAll('input,textarea');
    for (var i = 0; i < list.length; i++) fix(list[i]);
  }
  scan(document);
  var obs = new MutationObserver(function(muts){
    for (var i = 0; i < muts.length; i++) {
      var nodes = muts[i].addedNodes;
      for (var j = 0; j < nodes.length; j++) {
        var n = nodes[j];
        if (!n || n.nodeType !== 1) continue;
        if (n.tagName === 'INPUT' || n.tagName === 'TEXTAREA') fix(n);
        else scan(n);
      }
    }
  });
  obs.observe(document.documentElement, {childList:true, subtree:true});
  document.addEventListener('click', function(e){
    var t = e.target;
    if (!t || !t.closest) return;
    if (t.closest('button,a')) return;
    var row = t.closest('.auth-input,.amount-input,.wallet-input');
    if (!row) return;
    var input = row.querySelector('input,textarea');
    if (input && document.activeElement !== input) input.focus();
  }, true);
  document.addEventListener('focusin', function(e){
    var el = e.target;
    if (!el || !el.matches || !el.matches('input,textarea')) return;
    setTimeout(function(){
      try { el.scrollIntoView({block:'center', inline:'nearest'}); } catch (err) {}
    }, 300);
  });
})();
"""

    fun install(webView: WebView) {
        // Must run on the UI thread once the document exists; no result callback is used.
        webView.evaluateJavascript(SCRIPT, null)
    }

    /** 让 WebView 能真正拿到软键盘焦点。 */
    fun attachFocus(webView: WebView) {
        // Both flags are needed for focus to be taken from touch.
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        // Keeps autofill away from this view and its children.
        webView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        // Requests focus on press and release when the view lacks it, so the soft keyboard can
        // open.
        webView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
                if (!v.hasFocus()) v.requestFocus()
            }
            // Returning false leaves the touch to WebView's own handling.
            false
        }
    }
}
