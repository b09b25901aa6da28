package net.bralenex.namaeVaccination;

import androidx.fragment.app.Fragment;

/**
 * 各画面フラグメントの基底クラス。
 * Its subclasses use nothing beyond androidx Fragment itself.
 */
public class TemplateFragment extends Fragment {
}
