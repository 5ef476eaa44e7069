<!-- HTML5 elements, attributes and the ARIA role pseudo-elements, shared by the HTML5 and XHTML5
     DTDs of dtds/5 and dtds/5.2. The including DTD declares:
       %Spec; %SpecDesc; %ARIASpec; %ARIASpecDesc;  the specification links
       %OO; %SO; %SS;   tag omission flags ("O O", "- O", "- -" in HTML, empty in XHTML)
       %HTML52;         INCLUDE for the W3C HTML 5.2 elements, else IGNORE
     Content model keywords (@flow, @phrase, ...) name the message shown when a child is not
     allowed. Elements named aria_<role> stand for any element carrying that role. -->

<!ENTITY % HTML5Ent PUBLIC "-//W3C//ENTITIES HTML5//EN" "HTML5Ent.ent">
%HTML5Ent;

<!ENTITY % HTML52 "IGNORE">
<![%HTML52;[
<!ENTITY % ruby.extra "rb|rtc|">
<!ENTITY % obj.extra "param|">
]]>
<!ENTITY % ruby.extra "">
<!ENTITY % obj.extra "">

<!ENTITY % heading "h1|h2|h3|h4|h5|h6|hgroup">
<!ENTITY % sectioning "article|aside|nav|section">
<!ENTITY % interactive "a|button|details|embed|iframe|label|select|textarea">
<!ENTITY % scripting "script|template">
<!ENTITY % metadata "base|link|meta|noscript|script|style|template|title">

<!ENTITY % aria.phrase "aria_definition|aria_term|aria_none|aria_presentation|aria_button|aria_checkbox|
	aria_combobox|aria_grid|aria_gridcell|aria_listbox|aria_menu|aria_menubar|aria_menuitem|
	aria_menuitemcheckbox|aria_menuitemradio|aria_option|aria_radio|aria_searchbox|aria_separator|
	aria_slider|aria_spinbutton|aria_switch|aria_tab|aria_textbox|aria_treeitem">
<!ENTITY % aria.flow "aria_alert|aria_alertdialog|aria_application|aria_article|aria_banner|aria_cell|
	aria_columnheader|aria_complementary|aria_contentinfo|aria_dialog|aria_directory|aria_document|
	aria_feed|aria_figure|aria_form|aria_group|aria_heading|aria_img|aria_link|aria_list|aria_listitem|
	aria_log|aria_main|aria_marquee|aria_math|aria_navigation|aria_note|aria_progressbar|
	aria_radiogroup|aria_region|aria_row|aria_rowgroup|aria_rowheader|aria_scrollbar|aria_search|
	aria_status|aria_table|aria_tablist|aria_tabpanel|aria_timer|aria_toolbar|aria_tooltip|aria_tree|
	aria_treegrid">
<!ENTITY % roles "%aria.phrase;|%aria.flow;">

<!ENTITY % phrase "a|abbr|area|audio|b|bdi|bdo|br|button|canvas|cite|code|data|datalist|del|dfn|em|
	embed|i|iframe|img|input|ins|kbd|label|link|map|mark|math|meta|meter|noscript|object|output|
	picture|progress|q|ruby|s|samp|script|select|slot|small|span|strong|sub|sup|svg|template|
	textarea|time|u|var|video|wbr|#pcdata|%aria.phrase;">
<!ENTITY % flow "%phrase;|address|article|aside|blockquote|details|dialog|div|dl|fieldset|figure|
	footer|form|%heading;|header|hr|main|menu|nav|ol|p|pre|search|section|style|table|ul|%aria.flow;">
<!-- the children that belong to one parent only: an element with a role may hold them -->
<!ENTITY % parts "li|dt|dd|tr|td|th|thead|tbody|tfoot|caption|colgroup|col|option|optgroup|legend|
	summary|figcaption|source|track|rt|rp|%ruby.extra;%obj.extra;head|body">

<!ENTITY % global "accesskey cdata #implied autocapitalize cdata #implied autofocus (autofocus) #implied
	class cdata #implied contenteditable (|true|false|plaintext-only) #implied dir (ltr|rtl|auto) #implied
	draggable (true|false) #implied enterkeyhint (enter|done|go|next|previous|search|send) #implied
	hidden (|hidden|until-found) #implied id id #implied inert (inert) #implied
	inputmode (none|text|decimal|numeric|tel|search|email|url) #implied is cdata #implied
	itemid cdata #implied itemprop cdata #implied itemref idrefs #implied itemscope (itemscope) #implied
	itemtype cdata #implied lang cdata #implied nonce cdata #implied popover (|auto|manual) #implied
	role cdata #implied slot cdata #implied spellcheck (|true|false) #implied style cdata #implied
	tabindex cdata #implied title cdata #implied translate (|yes|no) #implied xml:lang cdata #implied
	xml:space (preserve) #implied xmlns cdata #implied aria-* cdata #implied data-* cdata #implied
	on* cdata #implied">
<!ENTITY % cite "cite cdata #implied">
<!ENTITY % src "src cdata #required">
<!ENTITY % dims "width number #implied height number #implied">
<!ENTITY % crossorigin "crossorigin (|anonymous|use-credentials) #implied">
<!ENTITY % referrer "referrerpolicy (|no-referrer|no-referrer-when-downgrade|same-origin|origin|
	strict-origin|origin-when-cross-origin|strict-origin-when-cross-origin|unsafe-url) #implied">
<!ENTITY % link "href cdata #implied target cdata #implied download cdata #implied ping cdata #implied
	rel cdata #implied hreflang cdata #implied type cdata #implied %referrer;">
<!ENTITY % media "%crossorigin; preload (|none|metadata|auto) #implied autoplay (autoplay) #implied
	loop (loop) #implied muted (muted) #implied controls (controls) #implied src cdata #implied">
<!ENTITY % form "disabled (disabled) #implied form idref #implied name cdata #implied">
<!ENTITY % formsubmit "formaction cdata #implied formenctype (application/x-www-form-urlencoded|
	multipart/form-data|text/plain) #implied formmethod (get|post|dialog) #implied
	formnovalidate (formnovalidate) #implied formtarget cdata #implied popovertarget idref #implied
	popovertargetaction (toggle|show|hide) #implied">

<!ELEMENT html ^semantics.html#the-html-element %OO; (head, body)>
<!ATTLIST html %global; manifest cdata #implied>
<!ELEMENT head ^semantics.html#the-head-element %OO; (title & base?) +(link|meta|noscript|script|style|template)>
<!ATTLIST head %global;>
<!ELEMENT title ^semantics.html#the-title-element %SS; (#pcdata)>
<!ATTLIST title %global;>
<!ELEMENT base ^semantics.html#the-base-element %SO; empty>
<!ATTLIST base %global; href cdata #implied target cdata #implied>
<!ELEMENT link ^semantics.html#the-link-element %SO; empty>
<!ATTLIST link %global; %link; %crossorigin; as cdata #implied blocking (render) #implied color cdata #implied
	disabled (disabled) #implied fetchpriority (high|low|auto) #implied imagesizes cdata #implied
	imagesrcset cdata #implied integrity cdata #implied media cdata #implied sizes cdata #implied>
<!ELEMENT meta ^semantics.html#the-meta-element %SO; empty>
<!ATTLIST meta %global; name cdata #implied http-equiv (content-type|default-style|refresh|x-ua-compatible|
	content-security-policy|content-language|set-cookie) #implied content cdata #implied
	charset cdata #implied media cdata #implied property cdata #implied>
<!ELEMENT style ^semantics.html#the-style-element %SS; cdata>
<!ATTLIST style %global; media cdata #implied blocking (render) #implied type cdata #implied scoped (scoped) #implied>

<!ELEMENT body @flow ^sections.html#the-body-element %OO; (%flow;)*>
<!ATTLIST body %global;>
<!ELEMENT (article|aside|nav) @flowmain ^sections.html#the-article-element %SS; (%flow;)* -(main)>
<!ATTLIST (article|aside|nav) %global;>
<!ELEMENT section @flow ^sections.html#the-section-element %SS; (%flow;)*>
<!ATTLIST section %global;>
<!ELEMENT (h1|h2|h3|h4|h5|h6) @phrase ^sections.html#the-h1,-h2,-h3,-h4,-h5,-and-h6-elements %SS; (%phrase;)*>
<!ATTLIST (h1|h2|h3|h4|h5|h6) %global;>
<!ELEMENT hgroup ^sections.html#the-hgroup-element %SS; (p|h1|h2|h3|h4|h5|h6|%scripting;)*>
<!ATTLIST hgroup %global;>
<!ELEMENT (header|footer) @flowfooter ^sections.html#the-header-element %SS; (%flow;)* -(header|footer|main)>
<!ATTLIST (header|footer) %global;>
<!ELEMENT address @flowaddr ^sections.html#the-address-element %SS; (%flow;)* -(%heading;|%sectioning;|main|header|footer|address)>
<!ATTLIST address %global;>

<!ELEMENT p @phrase ^grouping-content.html#the-p-element %SO; (%phrase;)*>
<!ATTLIST p %global;>
<!ELEMENT hr ^grouping-content.html#the-hr-element %SO; empty>
<!ATTLIST hr %global;>
<!ELEMENT pre @phrase ^grouping-content.html#the-pre-element %SS; (%phrase;)*>
<!ATTLIST pre %global;>
<!ELEMENT blockquote @flow ^grouping-content.html#the-blockquote-element %SS; (%flow;)*>
<!ATTLIST blockquote %global; %cite;>
<!ELEMENT (ol|ul|menu) ^grouping-content.html#the-ol-element %SS; (li|%scripting;|%roles;)*>
<!ATTLIST ol %global; reversed (reversed) #implied start cdata #implied type (1|a|A|i|I) #implied>
<!ATTLIST (ul|menu) %global;>
<!ELEMENT li @flow ^grouping-content.html#the-li-element %SO; (%flow;)*>
<!ATTLIST li %global; value cdata #implied>
<!ELEMENT dl ^grouping-content.html#the-dl-element %SS; ((dt+, dd+)* | div*) +(%scripting;|%roles;)>
<!ATTLIST dl %global;>
<!ELEMENT dt @flowhead ^grouping-content.html#the-dt-element %SO; (%flow;)* -(header|footer|%sectioning;|%heading;)>
<!ELEMENT dd @flow ^grouping-content.html#the-dd-element %SO; (%flow;)*>
<!ATTLIST (dt|dd) %global;>
<!ELEMENT figure @flowfig ^grouping-content.html#the-figure-element %SS; (figcaption|%flow;)*>
<!ELEMENT figcaption @flow ^grouping-content.html#the-figcaption-element %SS; (%flow;)*>
<!ELEMENT (main|search) @flow ^grouping-content.html#the-main-element %SS; (%flow;)*>
<!ELEMENT div @flowdiv ^grouping-content.html#the-div-element %SS; (dt|dd|%flow;)*>
<!ATTLIST (figure|figcaption|main|search|div) %global;>

<!ELEMENT a @flowint ^text-level-semantics.html#the-a-element %SS; (%flow;)* -(%interactive;)>
<!ATTLIST a %global; %link;>
<!ELEMENT (em|strong|small|s|cite|abbr|code|var|samp|kbd|sub|sup|i|b|u|mark|bdi|span) @phrase
	^text-level-semantics.html#the-em-element %SS; (%phrase;)*>
<!ATTLIST (em|strong|small|s|cite|abbr|code|var|samp|kbd|sub|sup|i|b|u|mark|bdi|span) %global;>
<!ELEMENT q @phrase ^text-level-semantics.html#the-q-element %SS; (%phrase;)*>
<!ATTLIST q %global; %cite;>
<!ELEMENT dfn @phraseitself ^text-level-semantics.html#the-dfn-element %SS; (%phrase;)* -(dfn)>
<!ATTLIST dfn %global;>
<!ELEMENT ruby @phraseruby ^text-level-semantics.html#the-ruby-element %SS; (%ruby.extra;rt|rp|%phrase;)*>
<!ELEMENT (rt|rp) @phrase ^text-level-semantics.html#the-rt-element %SO; (%phrase;)*>
<![%HTML52;[
<!ELEMENT rb @phrase ^text-level-semantics.html#the-rb-element %SO; (%phrase;)*>
<!ELEMENT rtc @phrasertc ^text-level-semantics.html#the-rtc-element %SO; (rt|%phrase;)*>
<!ATTLIST (rb|rtc) %global;>
]]>
<!ATTLIST (ruby|rt|rp) %global;>
<!ELEMENT data @phrase ^text-level-semantics.html#the-data-element %SS; (%phrase;)*>
<!ATTLIST data %global; value cdata #required>
<!ELEMENT time @phrase ^text-level-semantics.html#the-time-element %SS; (%phrase;)*>
<!ATTLIST time %global; datetime cdata #implied>
<!ELEMENT bdo @phrase ^text-level-semantics.html#the-bdo-element %SS; (%phrase;)*>
<!ATTLIST bdo %global;>
<!ELEMENT (br|wbr) ^text-level-semantics.html#the-br-element %SO; empty>
<!ATTLIST (br|wbr) %global;>
<!ELEMENT (ins|del) @flow ^edits.html#the-ins-element %SS; (%flow;)*>
<!ATTLIST (ins|del) %global; %cite; datetime cdata #implied>

<!ELEMENT picture ^embedded-content.html#the-picture-element %SS; (source*, img)>
<!ATTLIST picture %global;>
<!ELEMENT source ^embedded-content.html#the-source-element %SO; empty>
<!ATTLIST source %global; src cdata #implied type cdata #implied srcset cdata #implied sizes cdata #implied
	media cdata #implied %dims;>
<!ELEMENT img ^embedded-content.html#the-img-element %SO; empty>
<!ATTLIST img %global; alt cdata #implied %src; srcset cdata #implied sizes cdata #implied %crossorigin;
	usemap cdata #implied ismap (ismap) #implied %dims; %referrer; decoding (sync|async|auto) #implied
	loading (lazy|eager) #implied fetchpriority (high|low|auto) #implied>
<!ELEMENT iframe ^iframe-embed-object.html#the-iframe-element %SS; (#pcdata)*>
<!ATTLIST iframe %global; src cdata #implied srcdoc cdata #implied name cdata #implied sandbox cdata #implied
	allow cdata #implied allowfullscreen (allowfullscreen) #implied %dims; %referrer; loading (lazy|eager) #implied>
<!ELEMENT embed ^iframe-embed-object.html#the-embed-element %SO; empty>
<!ATTLIST embed %global; src cdata #implied type cdata #implied %dims; * cdata #implied>
<!ELEMENT object @flowobj ^iframe-embed-object.html#the-object-element %SS; (%obj.extra;%flow;)*>
<!ATTLIST object %global; data cdata #implied type cdata #implied name cdata #implied form idref #implied %dims;>
<![%HTML52;[
<!ELEMENT param ^iframe-embed-object.html#the-param-element %SO; empty>
<!ATTLIST param %global; name cdata #required value cdata #required>
]]>
<!ELEMENT (video|audio) @flowav ^media.html#the-video-element %SS; (source|track|%flow;)* -(audio|video)>
<!ATTLIST video %global; %media; poster cdata #implied playsinline (playsinline) #implied %dims;>
<!ATTLIST audio %global; %media;>
<!ELEMENT track ^media.html#the-track-element %SO; empty>
<!ATTLIST track %global; kind (subtitles|captions|descriptions|chapters|metadata) #implied src cdata #required
	srclang cdata #implied label cdata #implied default (default) #implied>
<!ELEMENT map @flow ^image-maps.html#the-map-element %SS; (%flow;)*>
<!ATTLIST map %global; name cdata #required>
<!ELEMENT area ^image-maps.html#the-area-element %SO; empty>
<!ATTLIST area %global; %link; alt cdata #implied coords cdata #implied shape (circle|default|poly|rect) #implied>

<!ELEMENT table ^tables.html#the-table-element %SS; (caption?, colgroup*, thead?, (tbody*|tr*), (tfoot?)) +(%scripting;|%roles;)>
<!ATTLIST table %global; border (|1) #implied>
<!ELEMENT caption @flowcap ^tables.html#the-caption-element %SO; (%flow;)* -(table)>
<!ATTLIST caption %global;>
<!ELEMENT colgroup ^tables.html#the-colgroup-element %OO; (col|template)*>
<!ATTLIST colgroup %global; span number #implied>
<!ELEMENT col ^tables.html#the-col-element %SO; empty>
<!ATTLIST col %global; span number #implied>
<!ELEMENT tbody ^tables.html#the-tbody-element %OO; (tr|%scripting;|%roles;)*>
<!ELEMENT (thead|tfoot) ^tables.html#the-thead-element %SO; (tr|%scripting;|%roles;)*>
<!ATTLIST (tbody|thead|tfoot) %global;>
<!ELEMENT tr ^tables.html#the-tr-element %SO; (td|th|%scripting;|%roles;)*>
<!ATTLIST tr %global;>
<!ELEMENT td @flow ^tables.html#the-td-element %SO; (%flow;)*>
<!ELEMENT th @flowhead ^tables.html#the-th-element %SO; (%flow;)* -(header|footer|%sectioning;|%heading;)>
<!ATTLIST td %global; colspan number #implied rowspan number #implied headers idrefs #implied>
<!ATTLIST th %global; colspan number #implied rowspan number #implied headers idrefs #implied
	scope (row|col|rowgroup|colgroup) #implied abbr cdata #implied>

<!ELEMENT form @flowitself ^forms.html#the-form-element %SS; (%flow;)* -(form)>
<!ATTLIST form %global; accept-charset cdata #implied action cdata #implied autocomplete (on|off) #implied
	enctype (application/x-www-form-urlencoded|multipart/form-data|text/plain) #implied
	method (get|post|dialog) #implied name cdata #implied novalidate (novalidate) #implied
	target cdata #implied rel cdata #implied>
<!ELEMENT label @phraseitself ^forms.html#the-label-element %SS; (%phrase;)* -(label)>
<!ATTLIST label %global; for idref #implied>
<!ELEMENT input ^input.html#the-input-element %SO; empty>
<!ATTLIST input %global; %form; %formsubmit; accept cdata #implied alt cdata #implied
	autocomplete cdata #implied checked (checked) #implied dirname cdata #implied %dims; list idref #implied
	max cdata #implied maxlength number #implied min cdata #implied minlength number #implied
	multiple (multiple) #implied pattern cdata #implied placeholder cdata #implied
	readonly (readonly) #implied required (required) #implied size number #implied src cdata #implied
	step cdata #implied type (hidden|text|search|tel|url|email|password|date|month|week|time|
	datetime-local|number|range|color|checkbox|radio|file|submit|image|reset|button) #implied
	value cdata #implied>
<!ELEMENT button @phraseint ^form-elements.html#the-button-element %SS; (%phrase;)* -(%interactive;|input)>
<!ATTLIST button %global; %form; %formsubmit; type (submit|reset|button) #implied value cdata #implied>
<!ELEMENT select ^form-elements.html#the-select-element %SS; (option|optgroup|hr|%scripting;|%roles;)*>
<!ATTLIST select %global; %form; autocomplete cdata #implied multiple (multiple) #implied
	required (required) #implied size number #implied>
<!ELEMENT datalist @phraseopt ^form-elements.html#the-datalist-element %SS; (option|%phrase;)*>
<!ATTLIST datalist %global;>
<!ELEMENT optgroup ^form-elements.html#the-optgroup-element %SO; (option|%scripting;|%roles;)*>
<!ATTLIST optgroup %global; disabled (disabled) #implied label cdata #required>
<!ELEMENT option ^form-elements.html#the-option-element %SO; (#pcdata)*>
<!ATTLIST option %global; disabled (disabled) #implied label cdata #implied selected (selected) #implied
	value cdata #implied>
<!ELEMENT textarea ^form-elements.html#the-textarea-element %SS; (#pcdata)*>
<!ATTLIST textarea %global; %form; autocomplete cdata #implied cols number #implied dirname cdata #implied
	maxlength number #implied minlength number #implied placeholder cdata #implied
	readonly (readonly) #implied required (required) #implied rows number #implied
	wrap (soft|hard) #implied>
<!ELEMENT output @phrase ^form-elements.html#the-output-element %SS; (%phrase;)*>
<!ATTLIST output %global; for idrefs #implied form idref #implied name cdata #implied>
<!ELEMENT (progress|meter) @phraseitself ^form-elements.html#the-progress-element %SS; (%phrase;)* -(progress|meter)>
<!ATTLIST progress %global; value cdata #implied max cdata #implied>
<!ATTLIST meter %global; value cdata #required min cdata #implied max cdata #implied low cdata #implied
	high cdata #implied optimum cdata #implied>
<!ELEMENT fieldset @flowleg ^form-elements.html#the-fieldset-element %SS; (legend|%flow;)*>
<!ATTLIST fieldset %global; %form;>
<!ELEMENT legend @phraseleg ^form-elements.html#the-legend-element %SS; (h1|h2|h3|h4|h5|h6|%phrase;)*>
<!ATTLIST legend %global;>

<!ELEMENT details @flowsum ^interactive-elements.html#the-details-element %SS; (summary|%flow;)*>
<!ATTLIST details %global; name cdata #implied open (open) #implied>
<!ELEMENT summary @phraseleg ^interactive-elements.html#the-summary-element %SS; (%heading;|%phrase;)*>
<!ATTLIST summary %global;>
<!ELEMENT dialog @flow ^interactive-elements.html#the-dialog-element %SS; (%flow;)*>
<!ATTLIST dialog %global; open (open) #implied>

<!ELEMENT script ^scripting.html#the-script-element %SS; cdata>
<!ATTLIST script %global; src cdata #implied type cdata #implied async (async) #implied defer (defer) #implied
	nomodule (nomodule) #implied %crossorigin; integrity cdata #implied %referrer; blocking (render) #implied
	fetchpriority (high|low|auto) #implied charset cdata #implied language cdata #implied>
<!ELEMENT noscript @flownsp ^scripting.html#the-noscript-element %SS; (link|meta|style|%flow;)* -(noscript)>
<!ATTLIST noscript %global;>
<!ELEMENT template ^scripting.html#the-template-element %SS; (%metadata;|%parts;|%flow;)*>
<!ATTLIST template %global; shadowrootmode (open|closed) #implied>
<!ELEMENT slot @flow ^scripting.html#the-slot-element %SS; (%flow;)*>
<!ATTLIST slot %global; name cdata #implied>
<!ELEMENT canvas @flowint ^canvas.html#the-canvas-element %SS; (%flow;)* -(%interactive;)>
<!ATTLIST canvas %global; %dims;>
<!ELEMENT math ^embedded-content-other.html#mathml %SS; (%flow;)*>
<!ELEMENT svg ^embedded-content-other.html#svg-0 %SS; (%flow;)*>
<!ATTLIST (math|svg) %global; * cdata #implied>

<!-- an element with a role: the phrasing roles take phrasing content, the others flow content -->
<!ELEMENT (%aria.phrase;) @phrase ^#roles %SS; (%phrase;|%parts;)*>
<!ELEMENT (aria_none|aria_presentation|%aria.flow;) @flow ^#roles %SS; (%flow;|%parts;)*>
