package com.ok.common.ext

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.Fragment

/** Starts the given activity from this fragment. */
fun Fragment.launch(clazz: Class<*>) = startActivity(Intent(requireContext(), clazz))

fun Activity.toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
