package com.miralio.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.miralio.models.NoteModel;
import com.miralio.preview.R;
import com.miralio.util.NoteUtil;

import java.util.ArrayList;

/**
 * The note editor aveNoteView opens: a new note for the screen in "screenId", or, with the
 * "NoteModel" extra, that note at "NoteModelPosition" to edit. Saving writes the screen's notes
 * through NoteUtil and closes; the list reloads them in its onResume.
 */
public class AveAddNoteActivity extends AveActivity {
    private NoteModel noteModel;
    private int position, screenId;
    private EditText titleText, noteText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_note);
        titleText = (EditText) findViewById(R.id.note_title);
        noteText = (EditText) findViewById(R.id.note_text);
        screenId = getIntent().getIntExtra("screenId", 0);
        position = getIntent().getIntExtra("NoteModelPosition", -1);
        // The note's images travel with it (also as "NoteModelImages") and are saved back unchanged.
        noteModel = (NoteModel) getIntent().getSerializableExtra("NoteModel");
        if (noteModel == null) {
            noteModel = new NoteModel();
        } else {
            titleText.setText(noteModel.getTitle());
            noteText.setText(noteModel.getText());
        }
        findViewById(R.id.note_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        noteModel.setTitle(titleText.getText().toString());
        noteModel.setText(noteText.getText().toString());
        ArrayList<NoteModel> list = NoteUtil.getDb(this, screenId);
        if (list == null) {
            list = new ArrayList<>();
        }
        if (position < 0) {
            list.add(noteModel);
        } else {
            list.set(position, noteModel);
        }
        NoteUtil.updateDb(list, this, screenId);
        finish();
    }
}
