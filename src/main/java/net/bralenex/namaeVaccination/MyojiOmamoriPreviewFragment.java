package net.bralenex.namaeVaccination;

import androidx.fragment.app.Fragment;

/**
 * Nothing in the app opens this screen: only TemplateActivity.onActivityResult names it, by a tag
 * lookup and a cast, and Fragment's own onActivityResult serves that call.
 */
public class MyojiOmamoriPreviewFragment extends Fragment {
}
