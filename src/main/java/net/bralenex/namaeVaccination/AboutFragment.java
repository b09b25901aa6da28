/*
 * Shows the app's about screen: a bundled HTML page in a WebView plus two buttons that open
 * fixed-text dialogs. onCreateView inflates the layout, loads the page and attaches
 * privacyListener and termsListener to the buttons. Each listener builds its text on every click
 * and shows it in an AlertDialog. Across the lifecycle, onActivityCreated saves the host's action
 * bar title into actionBarTitle before replacing it, onDetach puts the saved title back, and
 * onStart reports the screen to Firebase Analytics.
 */
package net.bralenex.namaeVaccination;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AboutFragment extends TemplateFragment {
    /**
     * Host callback slot of the nested interface type; onDetach clears it so the fragment holds no
     * reference to the host after detaching.
     */
    private OnFragmentInteractionListener mListener;
    String name = "";
    /**
     * Click handler for the privacy button that shows the privacy policy. The text is a series of
     * bracketed section headings, each followed by its paragraph and a blank line, built here and
     * not read from resources.
     */
    View.OnClickListener privacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new builder on every click means each dialog starts from empty text, so repeated
            // taps never repeat the policy.
            StringBuilder bodyBuilder = new StringBuilder();
            bodyBuilder.append("【基本理念】").append("\n");
            bodyBuilder.append("株式会社サンプル（以下「当社」といいます）は、システム・アプリ開発や名字、名前、家系図サービス事業における最先を担う事業活動を推進するにあたり、顧客情報をはじめとする個人情報を適正に管理保護することが、「２５０年企業となり、愛と平和で公明正大に地球上の多くの人間を豊かにする」というビジョン達成や経営理念である「人間を豊かにする」「正義（正法則）を貫く」「三つの喜び（買う喜び・売る喜び・つくる喜び）」の貫徹、業界の発展、また社会的信用の維持向上において極めて重要であると理解しております。\n");
            bodyBuilder.append("そのため、この理念のもと、個人情報保護の重要性を十分認識し、顧客満足・社内管理システム向上のために、以下に個人情報保護方針を定め、これを実行し、個人情報保護マネジメントシステムを推進して参ります。\n");
            bodyBuilder.append("\n");
            bodyBuilder.append("【個人情報の利用目的】\n");
            bodyBuilder.append("当社は、個人情報を利用目的達成に必要な範囲内に限り利用いたします。利用目的を超えて個人情報を利用する際は、あらかじめご本人の同意を得るなど適切に実施いたします。\n");
            bodyBuilder.append("\n");
            bodyBuilder.append("【個人情報の取り扱いに関する法令、指針およびその他の規範の遵守】\n");
            bodyBuilder.append("当社は、個人情報の取り扱いに関する法令、国が定める指針およびその他の規範を遵守いたします。\n");
            bodyBuilder.append("\n");
            bodyBuilder.append("【個人情報保護マネジメントシステムの継続的改善】\n");
            bodyBuilder.append("当社は､個人情報の漏洩､紛失､毀損および改竄の防止､その他の個人情報の安全管理が計られるよう､適切な情報セキュリティ対策ならびに従業員に対する必要かつ適切な監督を行います。\n");
            bodyBuilder.append("\n");
            bodyBuilder.append("【個人情報の苦情および相談対応】\n");
            bodyBuilder.append("当社は、個人情報の取り扱いに関するご本人または代理人からの苦情、相談を受けつけ、適切かつ迅速に対応いたします。\n");
            bodyBuilder.append("\n");
            bodyBuilder.append("【継続的改善】\n");
            bodyBuilder.append("当社は、個人情報保護体制を適切に維持する為、コンプライアンス・プログラムを定期的に見直し、その改善に努めます。\n");
            bodyBuilder.append("\n");
            bodyBuilder.append("【個人情報の取得】\n");
            bodyBuilder.append("当社は、個人情報の利用目的などを明確にし、通知または公表いたします。また書面により、ご本人から直接個人情報を取得する場合は、ご本人の同意を得た上で取得いたします。不正の手段により取得することはございません。\n");
            bodyBuilder.append("\n");
            bodyBuilder.append("【個人情報の第三者への提供】\n");
            bodyBuilder.append("当社が保有するお客様の個人情報の全部または一部を､利用目的遂行のために外部に委託する場合は､委託先の選定に配慮するとともに､個人情報保護に関する契約を締結した上行います｡当社は､予めお客様の同意を得ずに､個人情報を第三者に提供いたしません｡ただし､法令に定める場合､国の機関もしくは公共団体またはその委託を受けた者からの協力の要請があった場合はその限りではございません。\n");
            bodyBuilder.append("\n");
            bodyBuilder.append("【個人情報保護に関する社内教育の徹底】\n");
            bodyBuilder.append("当社は、全ての従業者に対する教育と率先垂範を行い、本方針の周知徹底ならびに個人情報保護意識の向上を図ります。\n");
            bodyBuilder.append("\n");
            bodyBuilder.append("【お問い合わせ窓口】\n");
            bodyBuilder.append("個人情報保護管理者\n");
            bodyBuilder.append("事業開発グループ　グループマネージャー\n");
            bodyBuilder.append("電話番号 000-000-0000\n");
            bodyBuilder.append("\n");
            bodyBuilder.append("2007年1月4日制定・施行\n");
            bodyBuilder.append("2017年4月5日最終改訂\n");
            bodyBuilder.append("株式会社サンプル\n");
            bodyBuilder.append("代表取締役　山田 太郎 \n");
            // Uses the host activity as the dialog's context, so the dialog can only be shown
            // while the fragment is attached. The neutral OK button has a null listener, so
            // tapping it just dismisses the dialog.
            new AlertDialog.Builder(getActivity())
                    .setTitle("個人情報保護に関する方針")
                    .setMessage(bodyBuilder.toString())
                    .setNeutralButton("OK", null)
                    .show();
        }
    };
    /**
     * Click handler for the terms button that shows the terms of use. The numbered sections hold
     * parenthesized items, and one item has nested numbered sub-items. The text is assembled the
     * same way as the privacy text and uses the same dialog pattern.
     */
    View.OnClickListener termsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rebuilt per click like the privacy text, so each dialog holds exactly one copy of
            // the terms.
            StringBuilder bodyBuilder = new StringBuilder();
            bodyBuilder.append("予防接種カレンダーとは、サンプル運営会(以下「当会」という)が運営するアプリです。ユーザー「利用規約（以下「本規約」という）」を以下の通り定めます。\n");
            bodyBuilder.append("予防接種カレンダーは本規約に基づき運営され、予防接種カレンダーの各サービスの利用を希望し、かつ本規約に同意した方（以下「ユーザー」という）に対して各サービスを提供します。また、ユーザーは各サービスを利用したことにより、本規約の内容を承諾したものとみなします。\n");
            bodyBuilder.append("1.本則の適用範囲および変更\n");
            bodyBuilder.append("(1)本則は、全ての予防接種カレンダーの利用に関し適用されるものとします。\n");
            bodyBuilder.append("(2)当会が必要と判断した場合には、ユーザーに通知することなくいつでも本規約の内容を改定することができるものとします。変更後の本規約の内容は本ページ上にアップロードされた時点より有効となります。ご利用の際には本ページに掲載されております最新の利用規約を参照してください。\n");
            bodyBuilder.append("2.個人情報の考え方\n");
            bodyBuilder.append("個人情報保護法に基づき、以下の通り個人情報保護ポリシーを制定いたします。\n");
            bodyBuilder.append("(1)個人情報に関する法令及びその他の規範を遵守いたします。\n");
            bodyBuilder.append("(2)収集した個人情報は、本サービス(予防接種カレンダー)でのみ利用いたします。\n");
            bodyBuilder.append("(3)法令に定める場合を除き、個人情報を、本人の同意を得ることなく、第三者に提供いたしません。\n");
            bodyBuilder.append("3.IDならびにパスワードの管理\n");
            bodyBuilder.append("(1)ユーザーは、IDならびにパスワードの管理責任を負うものとします。\n");
            bodyBuilder.append("(2)ユーザーによるIDならびにパスワードの管理不十分、使用上の過誤、第三者の使用等による損害はユーザーが負担するものとし、当会は一切責任を負わないものとします。\n");
            bodyBuilder.append("(3)ユーザーは、IDならびにパスワードが第三者に使用されていることが判明した場合、直ちに当会にその旨連絡するとともに、当会からの指示がある場合にはこれに従うものとします。\n");
            bodyBuilder.append("(4)ユーザーが、IDならびにパスワードを当会に無断で第三者に提供し、これを第三者が利用した場合、ユーザーに通知することなくアカウントを削除し、サービスの利用を禁止します。\n");
            bodyBuilder.append("4.登録の削除\n");
            bodyBuilder.append("当会は、ユーザーが以下のいずれかに該当すると判断した場合、ユーザーに通知することなくアカウントを削除し、サービスの利用を禁止することができるものとします。\n");
            bodyBuilder.append("(1) 過去に本規約違反などによりユーザー登録の抹消処分を受けていることが判明した場合。\n");
            bodyBuilder.append("(2) ユーザーが本規約に違反したと当会が判断した場合。\n");
            bodyBuilder.append("5.設備等の準備\n");
            bodyBuilder.append("(1)ユーザーは、携帯電話、通信機器、その他これらに付随して必要となる全ての機器の準備、設置、接続および設定、回線、利用契約の締結ならびに携帯電話サービス、インターネット接続サービスへの加入、その他ユーザー自身の利用する名字由来netのサービスを利用するために必要な準備を、ユーザー自身の費用と責任において行うものとします\n");
            bodyBuilder.append("6.禁止事項\n");
            bodyBuilder.append("ユーザーは予防接種カレンダーの利用にあたって以下の行為を行ってはならないものとします。\n");
            bodyBuilder.append("(1)サービスまたはサービスに接続しているサーバーもしくはネットワークを妨害したり、混乱させたりすること、あるいはサービスに接続しているネットワークの使用条件、操作手順、諸規約、規定に従わないこと。\n");
            bodyBuilder.append("(2)法令、裁判所の判決、決定もしくは命令、または法令上拘束力のある行政措置に違反すること。\n");
            bodyBuilder.append("(3)公の秩序または善良の風俗を害するおそれのあること(過度に暴力的な表現、露骨な性的表現、その他反社会的な内容を含み他人に不快感を与える表現を投稿、掲載、公開、送信する行為などを含みます。)。\n");
            bodyBuilder.append("(4)当会または第三者になりすますこと、または意図的に虚偽の情報を流布させること。\n");
            bodyBuilder.append("(5)当会の事前の同意を得ずに営利を目的として本サービスを利用すること、異性との出会い、交際等を希望することが主な目的と認められること、その他本サービスが予定している利用目的と異なる目的で本サービスを利用すること。\n");
            bodyBuilder.append("(6)反社会的勢力に対する利益供与その他協力すること。\n");
            bodyBuilder.append("(7)宗教活動または宗教団体へ勧誘すること。\n");
            bodyBuilder.append("(8)当会および利用者に無断で、利用者の個人情報、登録情報、利用履歴情報などを収集、開示または提供すること。\n");
            bodyBuilder.append("(9)当会による本サービスの運営または他の利用者による本サービスの利用を妨害し、これらに支障を与えること。\n");
            bodyBuilder.append("(10)サイト内に蓄積された情報を不正に書き換え、又は消去すること。\n");
            bodyBuilder.append("(11)上記(1)から(9)のいずれかに該当する行為を援助または助長すること。\n");
            bodyBuilder.append("(12)その他、当会が不適当と判断したこと。\n");
            bodyBuilder.append("7.サービスの利用\n");
            bodyBuilder.append("(1)ユーザーが名字由来netを利用する際は、その利用に関する一切の責任とリスク（不利益を被るなど）をユーザー自身が負担することを承知したうえで行うことに同意するものとします。\n");
            bodyBuilder.append("(2)当会は、必要に応じてユーザーのサービスの利用に関する諸規定を作成し、利用の制約をする権利を保有しています。\n");
            bodyBuilder.append("(3)当会は、ユーザーの通信内容やサービス上のコンテンツを削除すること、または保存しなかったことについて一切責任を負いません。\n");
            bodyBuilder.append("8.サービスの変更等\n");
            bodyBuilder.append("当会は、ユーザーに予告無くサービス内容を変更する場合があります。\n");
            bodyBuilder.append("変更した場合にも、ユーザーに対しては一切責任を負わないものとします。\n");
            bodyBuilder.append("9.当会の責任の免除\n");
            bodyBuilder.append("(1)当会は、本サービスに起因して利用者に生じたあらゆる損害について一切の責任を負いません。ただし、本サービスに関する当会と利用者との間の契約(本規約を含みます。)が消費者契約法に定める消費者契約となる場合、本項の免責規定は適用されません。\n");
            bodyBuilder.append("(2)前項ただし書に定める場合であっても、当会は、当会の過失(重過失を除きます。以下、本項において同じ。)による債務不履行または不法行為により利用者に生じた損害のうち特別な事情から生じた損害(当会または利用者が損害発生につき予見し、または予見し得た場合を含みます。)について一切の責任を負いません。また、当会の過失による債務不履行または不法行為により利用者に生じた損害の賠償は利用者から当該損害が発生した月に受領した利用料の額を上限とします。\n");
            bodyBuilder.append("10.補償\n");
            bodyBuilder.append("(1)以下に起因または関連して生じたすべてのクレームや請求については、ユーザーの費用と責任で解決するものとします。\n");
            bodyBuilder.append("1)ユーザーの本規約違反\n");
            bodyBuilder.append("2)ユーザーがサービス中に送信および発信したコンテンツ\n");
            bodyBuilder.append("3)ユーザーによるサービスの利用、またはこれに関連した一切の行動\n");
            bodyBuilder.append("4)ユーザーによる第三者の権利侵害\n");
            bodyBuilder.append("(2)(1)のクレームや請求への対応に関連して当会に費用が発生した場合または賠償金等の支払いを行った場合については、ユーザーは当該費用および賠償金等(当会が支払った弁護士費用を含む)を負担するものとします。\n");
            bodyBuilder.append("(3)ユーザーが他人の名誉を毀損した場合、プライバシー権を侵害した場合、許諾なく第三者の個人情報を開示した場合、著作権法（昭和45年法律第48号）に違反する行為を行った場合その他他人の権利を侵害した場合には、当該ユーザーは自身の責任と費用において解決しなければならず、当会は一切の責任を負いません。\n");
            bodyBuilder.append("11.リンクの扱いについて\n");
            bodyBuilder.append("第三者が、サービス上から他のウェブサイトやリソースへのリンクを提供することがありますが、当会はこれらの外部リソースの有用性に対して一切責任を負いません。\n");
            bodyBuilder.append("ユーザーは、当該サイトやリソースの利用について、ユーザー自身の責任において行うものとします。\n");
            bodyBuilder.append("12.財産権\n");
            bodyBuilder.append("(1)ユーザーが送信および発信したものを含め、サービスのすべてのページに関する財産権は当会が所有しています。\n");
            bodyBuilder.append("(2)サービスに関連して使用されるすべてのソフトウェアは、知的財産権に関する法令等により保護されている財産権および営業秘密を包含しています。\n");
            bodyBuilder.append("(3)サービス内のコンテンツは、著作権法、商標法、意匠法等により保護されています。\n");
            bodyBuilder.append("13.安全\n");
            bodyBuilder.append("当会は、当アプリの安全の確保に全力を尽くしますが、それを保証することはできません。当アプリの安全を保つには、皆様のご協力が不可欠です。\n");
            bodyBuilder.append("(1)当アプリで不正な商用メッセージ(迷惑メールなど)を投稿することはできません。\n");
            bodyBuilder.append("(2)利用者は他の人のコンテンツまたは情報を収集することはできません。また、弊社から事前に許可を得ることなく、自動化された手段(情報収集ボット、ロボット、スパイダー、スクレーパーなど)を使用して、当アプリにアクセスすることはできません。\n");
            bodyBuilder.append("(3)当アプリで、ピラミッド商法など、非合法なマルチ商法を行うことはできません。\n");
            bodyBuilder.append("(4)ウイルスまたはその他の悪質なコードをアップロードしないものとします。\n");
            bodyBuilder.append("(5)他の人のログイン情報を求めたり、他の人のアカウントにアクセスすることはできません。\n");
            bodyBuilder.append("(6)他の利用者に対するいじめ、脅迫、嫌がらせに当たる行為は禁止します。\n");
            bodyBuilder.append("(7)次のようなコンテンツを投稿することはできません。差別的、脅迫的、またはわいせつ的なコンテンツや、暴力を誘発するようなコンテンツ、ヌード、露骨な、あるいは根拠のない暴力の描写が含まれるコンテンツ。\n");
            bodyBuilder.append("(8)適切な年齢制限を設けることなく、アルコール関連、出会い目的、またはその他の成人向けコンテンツ(広告を含む)を含む外部のアプリケーションを開発または運営することはできません。\n");
            bodyBuilder.append("(9)当アプリを使用して、非合法な行為、誤解を招く行為、悪質な行為、差別的な行為を行わないものとします。\n");
            bodyBuilder.append("(10)本規約または当会ポリシーの違反を助長または推奨しないものとします。\n");
            bodyBuilder.append("14.準拠法、裁判管轄\n");
            bodyBuilder.append("アプリの利用ならびに本利用規定の解釈および適用は、他に別段の定めのない限り、日本国法に準拠するものとします。また、このアプリの利用に関わる全ての紛争については、他に別段の定めのない限り、東京地方裁判所を第一審の専属管轄裁判所とします。\n");
            bodyBuilder.append("15.利用規約違反について\n");
            bodyBuilder.append("ユーザーが、本利用規約に違反するような行為等を発見された場合には当会までご連絡ください。\n");
            bodyBuilder.append("2012年12月1日制定\n");
            bodyBuilder.append("2016年9月1日改訂\n");
            // Same dialog setup as the privacy dialog: a fixed title, the built body and a single
            // OK button that only dismisses.
            new AlertDialog.Builder(getActivity())
                    .setTitle("利用規約")
                    .setMessage(bodyBuilder.toString())
                    .setNeutralButton("OK", null)
                    .show();
        }
    };
    /**
     * Holds the action bar title that was showing before this screen replaced it. It stays empty
     * if onActivityCreated could not read the title, and in that case onDetach sets an empty
     * title.
     */
    String actionBarTitle = "";

    public AboutFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the about layout and wires its three views. It returns the view without adding it
     * to the container, because the fragment manager attaches it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);

        // attachToRoot is false because the framework adds the returned view to the container;
        // passing true would attach it twice.
        View view = inflater.inflate(R.layout.about, container,false);
        WebView aboutWebView = (WebView)view.findViewById(R.id.aboutWebView);
        aboutWebView.loadUrl("file:///android_asset/html/about.html");
        // The privacy and terms buttons must exist in R.layout.about; if findViewById returns
        // null, the following setOnClickListener call throws.
        Button pBtn = (Button)view.findViewById(R.id.privacyButton);
        pBtn.setOnClickListener(privacyListener);
        Button tBtn = (Button)view.findViewById(R.id.termsButton);
        tBtn.setOnClickListener(termsListener);

        return view;
    }

    /**
     * Calls through to the superclass and reads the fragment's arguments; nothing here keeps their
     * value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * Restores the title saved in onActivityCreated once the fragment leaves its host, so the
     * previous screen gets its own title back.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        getActivity().getActionBar().setTitle(actionBarTitle);
    }


    /**
     * Logs a screen view each time the fragment becomes visible. The class's simple name is used
     * as both the screen name and the screen class.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Any exception from the analytics call is caught and printed, so an analytics failure
        // cannot stop the screen from starting.
        try {
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the host activity exists, so getActivity().getActionBar() is available here. It
     * saves the current title first and only then sets the fixed Japanese screen title.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            ActionBar actionBar = getActivity().getActionBar();
            // If the action bar or its title is null, this line throws before setTitle runs. The
            // catch block then leaves both the old title on screen and actionBarTitle empty.
            actionBarTitle = actionBar.getTitle().toString();
            actionBar.setTitle("アプリについて");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback a host activity can implement to receive a Uri from this fragment; mListener is
     * typed to it.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
