/* Behaviour of the results pages: collapsible sections, issue details, sorting of the page list,
   adding words to the spelling dictionary, and telling the program the page has loaded. */
$(function() {
	// The class that pairs a toggle with its blocks: the one beside collToggle or collBlock
	function key(el, own) {
		return $.grep(el.className.split(/\s+/), function(c) { return c && c !== own; })[0];
	}
	function blocks(k) {
		return $('.collBlock').filter(function() { return key(this, 'collBlock') === k; });
	}

	// A key holding "Col" starts collapsed
	$('.collToggle').each(function() {
		var k = key(this, 'collToggle');
		if (k && k.indexOf('Col') !== -1) {
			blocks(k).hide();
			if (this.type === 'checkbox') {
				this.checked = true;
			} else {
				this.src = this.src.replace('contract.gif', 'expand.gif');
				this.alt = this.alt.replace(/^Hide/, 'Show');
			}
		}
	});
	$('.collToggle').on('click', function() {
		var b = blocks(key(this, 'collToggle'));
		if (this.type === 'checkbox') {
			b.toggle(!this.checked);
		} else {
			b.toggle();
			var shown = b.first().is(':visible');
			this.src = this.src.replace(shown ? 'expand.gif' : 'contract.gif', shown ? 'contract.gif' : 'expand.gif');
			this.alt = this.alt.replace(shown ? /^Show/ : /^Hide/, shown ? 'Hide' : 'Show');
			return false;
		}
	});

	// Issue details: shown on hover, all shown, or all hidden
	function details() {
		var mode = $('input[name=moreinfo]:checked, input[name=globalmi]:checked').val();
		$('body').removeClass('mihover mishow mihide').addClass('mi' + (mode || 'hover'));
	}
	$('input[name=moreinfo], input[name=globalmi]').on('change', details);
	details();

	// Sorting of the page list by link order, path or issue count
	var pages = $('#results > p');
	pages.each(function(i) { $(this).data('order', i); });
	function sort() {
		var by = $('input[name=sortby]:checked').val();
		var list = pages.get().sort(function(a, b) {
			var na = +$(a).attr('data-issues'), nb = +$(b).attr('data-issues');
			if (by === 'srtpath') return $(a).text().localeCompare($(b).text());
			if (by === 'srtmost') return nb - na || $(a).data('order') - $(b).data('order');
			if (by === 'srtleast') return na - nb || $(a).data('order') - $(b).data('order');
			return $(a).data('order') - $(b).data('order');
		});
		$('#results').prepend(list);
	}
	$('input[name=sortby]').on('change', sort);
	sort();

	// Add a word to the dictionary through the program's listening port
	$(document).on('click', 'a.addword', function() {
		var link = this;
		$.get(link.href).done(function(text) {
			$('#alert').text(text).dialog({ modal: true, title: 'Spelling' });
		}).fail(function() {
			$('#alert').text('The program is not listening on port ' + $(link).attr('data-port') + '.')
				.dialog({ modal: true, title: 'Spelling' });
		});
		return false;
	});

	// Tell the program the results have appeared
	var port = $('#top').attr('data-port');
	if (port && port !== 'nocheck') {
		$.get('http://127.0.0.1:' + port + '/?loaded=true');
	}
});
