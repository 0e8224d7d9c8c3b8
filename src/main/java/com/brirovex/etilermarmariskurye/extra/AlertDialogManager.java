package com.brirovex.etilermarmariskurye.extra;

// SplashScreen only creates one; its dialogs are SweetAlertDialogs
public class AlertDialogManager {
}
