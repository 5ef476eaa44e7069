#!/usr/bin/perl
# Writes a DTD in the plain form DTDParser reads: external parameter entities are read where they
# are referenced, marked sections are resolved, parameter entities expanded, the attribute lists
# of each element merged (first definition wins), and a content model DTDParser cannot read
# (a group inside a group) becomes a repeated choice of the names it holds.
# usage: dtdflat.pl file.dtd dir... > out.dtd   (system identifiers are looked up by file name in
# the folder of file.dtd and then in each dir)
use strict;
use warnings;
my ($top, @dirs) = @ARGV;
unshift @dirs, $top =~ m#^(.*)/# ? $1 : '.';
my %pub = ('ISO 8879-1986//ENTITIES Added Latin 1//EN//HTML' => 'ISOlat1.ent',
	'-//W3C//ENTITIES Full Latin 1//EN//HTML' => 'HTMLlat1.ent', '-//W3C//ENTITIES Latin 1//EN//HTML' => 'HTMLlat1.ent',
	'-//W3C//ENTITIES Symbolic//EN//HTML' => 'HTMLsymbol.ent', '-//W3C//ENTITIES Symbols//EN//HTML' => 'HTMLsymbol.ent',
	'-//W3C//ENTITIES Special//EN//HTML' => 'HTMLspecial.ent', '-//W3C//DTD HTML 4.0 Transitional//EN' => 'loose.dtd',
	'-//W3C//DTD HTML 4.01 Transitional//EN' => 'loose.dtd');
my (%pe, %ext, %gen, @out, %el, @els, %att, %attseen);
my $name = qr/[\w.:#-]+/;
my $quoted = qr/"[^"]*"|'[^']*'/;
my $grp = qr/(\((?:[^()]++|(?-1))*\))/;

sub find { my $f = shift; $f =~ s#.*/##; for (@dirs) { return "$_/$f" if -f "$_/$f" } die "$top: no file $f\n" }
sub slurp { my $f = shift; open my $h, '<:encoding(UTF-8)', $f or die "$f: $!\n"; local $/; <$h> }
sub unquote { my $v = shift; $v =~ s/^["']|["']$//g; $v }
sub expand {
	my $s = shift;
	1 while $s =~ s/%([A-Za-z][\w.:-]*);?/exists $pe{$1} ? $pe{$1} : die "$top: missing entity %$1\n"/e;
	$s =~ s/\s+/ /g;
	$s =~ s/^ | $//g;
	$s;
}

# a group may hold only names, or groups of names joined by '|'
sub model {
	my $m = shift;
	my ($in, $occ) = $m =~ /^\((.*)\)([?*+]?)$/ or return $m;
	$in =~ s/\s+//g;
	return "($in)$occ" unless $in =~ /\(/;
	my @items;
	push @items, $1 while $in =~ /((?:$grp|[^,&|()])+)/g;
	(my $flat = $in) =~ s/$grp//g;
	my ($sep) = $flat =~ /([,&|])/;
	if (($sep // '|') ne '|') {
		return '(' . join($sep eq '&' ? ' & ' : ', ', map { /^\((.*)\)([?*+]?)$/ && $1 =~ /[(,&]/ ? '(' . join('|', names($_)) . ')*' : $_ } @items) . ")$occ";
	}
	return '(' . join('|', names($in)) . ')' . ($occ || '*');
}
sub names { my %s; grep { !$s{$_}++ } $_[0] =~ /([^\s,&|()?*+]+)/g }

sub nocomment { my $d = shift; $d =~ s/("[^"]*"|'[^']*')|--.*?--/defined $1 ? $1 : ' '/gse; $d }

sub decl {
	my ($kind, $d) = @_;
	$d = nocomment($d);
	if ($kind eq 'ENTITY' && $d =~ /^\s*%\s*($name)\s+(.*)$/s) {
		my ($n, $r) = ($1, $2);
		return if exists $pe{$n} || exists $ext{$n};
		if ($r =~ /^(PUBLIC|SYSTEM)\s*($quoted)?\s*($quoted)?/s) {
			my ($id, $sys) = $1 eq 'SYSTEM' ? (undef, $2) : ($2, $3);
			$ext{$n} = find(defined $sys ? unquote($sys) : $pub{unquote($id)} // die "$top: no file for $id\n");
		}
		elsif ($r =~ /^(?:CDATA\s+)?($quoted)/s) {
			my $v = unquote($1);
			push @out, "<!ENTITY % $n \"$v\">" if $n =~ /^(?:ARIA)?Spec(?:Desc)?$/;
			$pe{$n} = expand($v);
		}
	}
	elsif ($kind eq 'ENTITY' && $d =~ /^\s*($name)\s+(?:[CS]DATA\s+)?($quoted)/s) {
		my ($n, $v) = ($1, unquote($2));
		push @out, "<!ENTITY $n \"$v\">" if $v =~ /^&#\S+$/ && !$gen{$n}++;
	}
	elsif ($kind eq 'ELEMENT') {
		$d = expand(nocomment(expand($d)));
		my ($names, $pre, $m, undef, $exc) = $d =~ /^(\([^)]*\)|\S+) ((?:[@^]\S+ )*(?:[-oO] [-oO] )?)($grp[?*+]?|\S+) ?(.*)$/
			or die "$top: cannot read <!ELEMENT $d>\n";
		for (names($names)) {
			push @els, "<!ELEMENT $_ $pre" . model($m) . ($exc ne '' ? " $exc" : '') . '>' unless $el{lc $_}++;
		}
	}
	elsif ($kind eq 'ATTLIST') {
		$d = expand(nocomment(expand($d)));
		my ($names, $rest) = $d =~ /^(\([^)]*\)|\S+) ?(.*)$/;
		my @defs;
		while ($rest =~ /\G\s*([^\s"'()]+)\s+(NOTATION\s*\([^)]*\)|\([^)]*\)|\S+)\s+(#FIXED\s+(?:$quoted|\S+)|$quoted|\S+)/gc) {
			my ($a, $t, $v) = ($1, $2, $3);
			$t =~ s/\s+//g;
			$v =~ s/'([^"']*)'/"$1"/;
			push @defs, [$a, "$a $t $v"] unless $v =~ /[<>]|--/;
		}
		for my $n (names($names)) {
			for (@defs) {
				push @{$att{lc $n}}, $_->[1] unless $attseen{lc $n}{lc $_->[0]}++;
			}
		}
	}
}

sub dtd {
	my $s = shift;
	while (1) {
		if ($s =~ /\G\s+/gc || $s =~ /\G<!--.*?-->/gcs || $s =~ /\G\]\]>/gc) {}
		elsif ($s =~ /\G<!\[\s*([^\[]*?)\s*\[/gc) {
			next unless uc(expand($1)) eq 'IGNORE';
			my $depth = 1;
			while ($depth && $s =~ /\G.*?(<!\[|\]\]>)/gcs) { $depth += $1 eq '<![' ? 1 : -1 }
		}
		elsif ($s =~ /\G%([A-Za-z][\w.:-]*);?/gc) {
			my $n = $1;
			if (exists $ext{$n}) { dtd(slurp($ext{$n})) }
			elsif (exists $pe{$n}) { dtd($pe{$n}) }
			else { die "$top: missing entity %$n\n" }
		}
		elsif ($s =~ /\G<!(ENTITY|ELEMENT|ATTLIST)\s((?:[^>"'-]++|$quoted|--.*?--|-(?!-))*)>/gcs) { decl($1, $2) }
		elsif ($s =~ /\G<[!?](?:[^>"']++|$quoted)*>/gc || $s =~ /\G./gcs) {}
		else { last }
	}
}

dtd(slurp($top));
binmode STDOUT, ':encoding(UTF-8)';
print "$_\n" for @out, @els;
for (@els) {
	my ($n) = /^<!ELEMENT (\S+)/;
	print "<!ATTLIST $n " . join(' ', @{$att{lc $n}}) . ">\n" if $att{lc $n};
}
