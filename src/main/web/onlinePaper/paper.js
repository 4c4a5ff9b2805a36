/* An online paper. Two hosts load it:
   - the online-answer screen: the page asks for the paper (GetOnlineExamination) and a saved draft
     (GetOnlineAnswer), saves drafts (SetOnlineAnswer), takes photos (TakePhoto / TakePhotoForPad on
     tablets, ?client=22222) and hands in with SubmitOnlineAnswer {remainNum, answers};
     the app reads the draft with local.getAnswer() when the user leaves.
   - the older paper screen: the app pushes callback(paper[, answers]) and the page hands in with
     Submit(answers, score, remainNum).
   Paper: {ref_score, title, questions:[{versionId (or id), type 1 choice | 2 written, stem (or
   body), options[] (texts, or {id, value}), answer, score, letv}]}.
   Answers: [{versionId, answer, score, photos[]}]. */
var paper = null;
var answers = {};
var pushed = false;
var review = window.REVIEW === true;
var isPad = location.search.indexOf('client=22222') >= 0;

function byId(id) { return document.getElementById(id); }

/* Brings both question forms to {versionId, stem, options:[{id, value}]}. */
function normalize(p) {
    if (!p) { return null; }
    (p.questions || (p.questions = [])).forEach(function (q) {
        q.versionId = q.versionId || q.id;
        q.stem = q.stem || q.body || '';
        q.options = (q.options || []).map(function (o, k) {
            return typeof o === 'string' ? {id: String.fromCharCode(65 + k), value: o} : o;
        });
    });
    return p;
}

function answerList() {
    var out = [];
    (paper ? paper.questions : []).forEach(function (q) {
        var a = answers[q.versionId] || {};
        var score = 0;
        if (q.type === 1 && a.answer && a.answer === q.answer) { score = q.score || 0; }
        out.push({versionId: q.versionId, answer: a.answer || '', score: score, photos: a.photos || []});
    });
    return out;
}

function remainNum() {
    var n = 0;
    (paper ? paper.questions : []).forEach(function (q) {
        var a = answers[q.versionId];
        if (!a || (!a.answer && (!a.photos || a.photos.length === 0))) { n++; }
    });
    return n;
}

var local = {
    /* The current answers, as the app keeps them for a draft. */
    getAnswer: function () {
        return {remainNum: String(remainNum()), answers: JSON.stringify(answerList())};
    }
};

function saveDraft() {
    if (!pushed) { plugin('SetOnlineAnswer', JSON.stringify(local.getAnswer())); }
}

function render() {
    var box = byId('questions');
    box.innerHTML = '';
    if (!paper) { return; }
    document.title = paper.title || document.title;
    byId('title').textContent = (paper.title || '') + '（满分' + (paper.ref_score || '-') + '分）';
    paper.questions.forEach(function (q, i) {
        var div = el('div', null, 'q');
        div.appendChild(el('p', (i + 1) + '. ' + q.stem + '（' + (q.score || 0) + '分）'));
        var a = answers[q.versionId] || (answers[q.versionId] = {answer: '', photos: []});
        if (q.type === 1) {
            q.options.forEach(function (opt) {
                var letter = opt.id;
                var label = el('label', null, 'opt');
                var input = document.createElement('input');
                input.type = 'radio';
                input.name = q.versionId;
                input.value = letter;
                input.checked = a.answer === letter;
                input.disabled = review;
                input.onchange = function () { a.answer = letter; saveDraft(); };
                label.appendChild(input);
                label.appendChild(document.createTextNode(letter + '. ' + opt.value));
                div.appendChild(label);
            });
        } else {
            var text = document.createElement('textarea');
            text.value = a.answer || '';
            text.disabled = review;
            text.onchange = function () { a.answer = text.value; saveDraft(); };
            div.appendChild(text);
            if (!review && !pushed) {
                var photo = el('button', '拍照作答');
                photo.onclick = function () {
                    var name = q.versionId + '_' + ((a.photos || []).length + 1);
                    plugin(isPad ? 'TakePhotoForPad' : 'TakePhoto', {fileName: name}, function (res) {
                        res = parseJson(res);
                        if (res && res.photoUrl) {
                            a.photos.push(res.photoUrl);
                            var img = document.createElement('img');
                            img.src = 'file://' + res.photoPath;
                            div.appendChild(img);
                            saveDraft();
                        }
                    });
                };
                div.appendChild(photo);
            }
        }
        if (review) {
            div.appendChild(el('p', '得分：' + (a.score || 0) + (q.answer ? '　答案：' + q.answer : ''), 'res'));
        }
        if (q.letv) {
            var video = el('button', '看讲解');
            video.onclick = function () {
                plugin('OpenVideo', {letv: q.letv, btn: 0, videoTitle: q.stem, quesId: q.versionId, queNum: String(i + 1)});
            };
            div.appendChild(video);
        }
        box.appendChild(div);
    });
    byId('submit').style.display = review ? 'none' : '';
}

function restore(saved) {
    var list = parseJson(saved);
    if (list && list.answers !== undefined) { list = parseJson(list.answers); }
    (list || []).forEach(function (a) {
        answers[a.versionId] = {answer: a.answer || '', photos: a.photos || [], score: a.score};
    });
}

/* Older paper screen: the app pushes the paper and, when reviewing, the earlier answers. */
function callback(res, ans) {
    pushed = true;
    paper = normalize(parseJson(res));
    if (ans) { restore(ans); }
    render();
}

function submit() {
    var list = answerList();
    if (pushed) {
        var total = 0;
        list.forEach(function (a) { total += a.score; });
        plugin('Submit', [JSON.stringify(list), String(total), String(remainNum())]);
    } else {
        plugin('SubmitOnlineAnswer', JSON.stringify(local.getAnswer()), function (ok) {
            byId('state').textContent = ok === 1 ? '已提交' : '提交失败';
        });
    }
}

document.addEventListener('deviceready', function () {
    byId('submit').onclick = submit;
    if (pushed) { return; }
    plugin('GetOnlineExamination', {}, function (res) {
        if (pushed) { return; }
        paper = normalize(parseJson(res));
        plugin('GetOnlineAnswer', {}, function (saved) {
            restore(saved);
            render();
        });
        render();
    });
}, false);
