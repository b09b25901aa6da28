package net.bralenex.namaeVaccination;

/**
 * その他タブ。アプリ設定の一覧（PreferenceFragment）をそのまま表示する。
 */
public class OtherFragment extends PreferenceFragment {
}
