/*
 * The stand-in picker's screen (see PhotoPicker.kt): a list of image files to tick and a Done button.
 */
package me.iwf.photopicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView

class PhotoPickerActivity : Activity() {
    lateinit var listView: ListView
    lateinit var doneButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val maxCount = intent.getIntExtra("MAX_COUNT", 9)
        val extensions = mutableListOf("jpg", "jpeg", "png", "webp", "bmp")
        if (intent.getBooleanExtra("SHOW_GIF", false)) extensions.add("gif")
        // Here images are found by walking the Pictures and DCIM folders on disk, while the
        // PhotoPicker library reads them from the MediaStore.
        val paths = listOf(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM)
            .flatMap { Environment.getExternalStoragePublicDirectory(it).walk().toList() }
            .filter { it.isFile && it.extension.lowercase() in extensions }
            .map { it.absolutePath }.sorted()
        listView = ListView(this)
        listView.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, paths)
        listView.setOnItemClickListener { _, _, position, _ ->
            if (listView.checkedItemCount > maxCount) listView.setItemChecked(position, false)
        }
        doneButton = Button(this)
        doneButton.text = "Done"
        doneButton.setOnClickListener {
            val checked = listView.checkedItemPositions
            val selected = ArrayList(paths.filterIndexed { i, _ -> checked[i] })
            setResult(RESULT_OK, Intent().putStringArrayListExtra("SELECTED_PHOTOS", selected))
            finish()
        }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(doneButton)
        layout.addView(listView, LinearLayout.LayoutParams(-1, 0, 1f))
        setContentView(layout)
    }
}
