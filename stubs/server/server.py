#!/usr/bin/env python3
"""Stand-in server for the app's backend, its content hosts and its speech scorer, which can't be
had here. One program answers every host name (stubs/hosts points them at 127.0.0.1), routed by
path. Requests are forms whose field "highlights" holds the app's encrypted JSON; answers are the
JSON its callers read. State (members, bookmarks, coins, progress) lives in memory, seeded from
data.json; /_control/ is for tests only, the app never calls it.

Usage: server.py [port]   (80 by default: the app's URLs name no port)
"""
import base64, cgi, io, json, os, random, sys, threading, time, urllib.parse, wave, audioop
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from cryptography.hazmat.primitives import padding
from cryptography.hazmat.primitives.ciphers import Cipher, algorithms, modes

HERE = os.path.dirname(os.path.abspath(__file__))
CONTENT = os.path.join(HERE, 'content')
KEYS = ['YOUR_16_CHAR_KEY', 'YOUR_16_BYTE_KEY', 'PLACEHOLDERKEY16', 'YOUR_AES_KEY_16B', 'ENCRYPTION_KEY16',
        'YOUR_16BYTE_KEY_', 'REPLACE_WITH_KEY']

# ---------------------------------------------------------------- AES-128 decryption (ECB, PKCS#5)

def decrypt(text):
    """The request's JSON, trying each key literal of the app; None when none fits."""
    try:
        data = base64.b64decode(text + '=' * (-len(text) % 4))
    except ValueError:
        return None
    if not data or len(data) % 16:
        return None
    for key in KEYS:
        decryptor = Cipher(algorithms.AES(key.encode()), modes.ECB()).decryptor()
        unpadder = padding.PKCS7(128).unpadder()
        try:
            plain = unpadder.update(decryptor.update(data) + decryptor.finalize()) + unpadder.finalize()
            return json.loads(plain.decode('utf-8'))
        except ValueError:
            continue
    return None

# ---------------------------------------------------------------- state

with open(os.path.join(HERE, 'data.json')) as f:
    SEED = json.load(f)
LOCK = threading.Lock()
STATE = {}

def reset():
    STATE.clear()
    STATE.update(version=SEED['version'], members={m['id']: dict(m) for m in SEED['members']},
                 bookmarks={}, marked={}, unlocked={}, interests={}, pages={}, listen={}, readaloud={},
                 grades=[], readlog=[], payments={}, codes={}, fail_downloads=0, download_delay=0)

reset()
BOOKS = SEED['books']
BOOK_FIELDS = ['project_sn', 'level_nm', 'level', 'star_avg_count', 'img_path', 'subject', 'orig_subject', 'grl',
               'recxile', 'parent_thema', 'genre', 'mp3', 'mp4', 'reg_date', 'imgCount', 'coreEum']

def book_list(books):
    return {'code': '0004', 'bookList': [{k: b[k] for k in BOOK_FIELDS} for b in books]}

def book(code):
    return next((b for b in BOOKS if b['project_sn'] == str(code)), None)

def sentences(code):
    b = book(code)
    return {'code': '0004', 'info': b['sentences'] if b else []}

def member_info(m):
    return {'memberCode': 'M' + m['id'], 'memberClassCode': 'C1', 'memberLevel': m['level'], 'schoolCode': 'S1',
            'couponType': m['couponType'], 'couponStart': m.get('couponStart', ''), 'couponEnd': m.get('couponEnd', '')}

def login(req):
    m = STATE['members'].get(req.get('id'))
    if m is None:
        return {'code': '0001', 'msg': 'no such id'}
    if m['pw'] != req.get('pw'):
        return {'code': '0002', 'msg': 'wrong password'}
    return {'code': '0004', 'info': member_info(m)}

def ok(info=None):
    return {'code': '0004', 'info': info} if info is not None else {'code': '0004'}

def learning_listen_save(req):
    key = (req.get('memberid'), str(req.get('contentCd')))
    proc = req.get('procType')
    if proc == 'SET':
        STATE['listen'][key] = {'dictation': req.get('resultText', ''), 'stepPos': req.get('stepPos', '')}
        return ok({'error': 502})
    if proc == 'SUBMIT':
        STATE['grades'].append({'job': 'dictation', 'id': key[0], 'code': key[1], 'grade': req.get('grade')})
        return ok({'error': 503})
    saved = STATE['listen'].get(key)
    if saved:
        return ok(dict(saved, error=500))
    return ok({'error': 501, 'dictation': req.get('resultText', ''), 'stepPos': ''})

def learning_read_aloud_save(req):
    key = (req.get('memberid'), str(req.get('contentCd')))
    proc = req.get('procType')
    if proc == 'SET':
        STATE['readaloud'][key] = {k: req.get(k, '0') for k in
                                   ('saveGrade', 'savePassCnt', 'saveCompSentence', 'saveSentence', 'saveStep')}
    elif proc == 'SUBMIT':
        STATE['grades'].append({'job': 'readaloud', 'id': key[0], 'code': key[1], 'grade': req.get('grade')})
    return ok(STATE['readaloud'].get(key, {k: '0' for k in
                                           ('saveGrade', 'savePassCnt', 'saveCompSentence', 'saveSentence', 'saveStep')}))

def categories():
    info = {}
    for c in range(100, 110):
        covers = [{'img_path': b['img_path'], 'parent_thema': str(c)} for b in BOOKS if b['parent_thema'] == str(c)]
        info[str(c)] = covers[:2] or [{'img_path': '/Highlights_Content/category/%d.jpg' % c, 'parent_thema': str(c)}]
    return ok(info)

def interests(req):
    if 'data' in req:
        STATE['interests'][req.get('id')] = json.loads(req['data'])
        return ok()
    default = dict({'fiction': '3', 'non_fiction': '3'}, **{'category_%d' % i: '5' for i in range(1, 11)})
    return ok(STATE['interests'].get(req.get('id'), default))

def book_possible(req):
    m = STATE['members'].get(req.get('id'), {})
    b = book(req.get('code'))
    opened = (b and b['free']) or str(req.get('code')) in STATE['unlocked'].get(req.get('id'), [])
    return ok({'result': 'T' if opened else 'F', 'coin': m.get('coin', '0')})

def coin_use(req):
    m = STATE['members'].get(req.get('id'))
    if m is None or int(m['coin']) < 1:
        return {'code': '0001'}
    m['coin'] = str(int(m['coin']) - 1)
    STATE['unlocked'].setdefault(req.get('id'), []).append(str(req.get('code')))
    return ok()

def save(req):
    key = (req.get('user_id'), str(req.get('project_sn')))
    if req.get('mode') == 'last_page_proc':
        STATE['pages'][key] = str(req.get('page_num'))
        return ok()
    return ok({'sPage': STATE['pages'].get(key, '0')})

def my_page(req):
    m = STATE['members'][req.get('id')]
    return ok({'U_NAME': m['name'], 'BIRTHDAY': m['birth'], 'U_PCS': m['mobile'], 'COUPON_TYPE': m['couponType'],
               'PERIOD_END': m.get('couponEnd', ''), 'LEVEL': m['level'], 'coin': m['coin'], 'P_NAME': m.get('p_name', ''),
               'P_BIRTHDAY': m.get('p_birth', ''), 'P_PCS': m.get('p_mobile', '')})

def modify(req):
    m = STATE['members'].get(req.get('id'))
    if m is None:
        return {'code': '0001'}
    if 'level' in req:
        m['level'] = str(req['level'])
    else:
        m.update({k: req[k] for k in ('pw', 'mobile', 'p_name', 'p_mobile', 'p_birth') if k in req})
    return ok()

def join(req):
    if req.get('id') in STATE['members']:
        return {'code': '0001'}
    STATE['members'][req['id']] = dict(id=req['id'], pw=req.get('pw'), name=req.get('name'), birth=req.get('birth'),
                                       mobile=req.get('mobile'), level='1', couponType='F', coin='0')
    return ok()

def my_book_dao(req):
    marks = STATE['bookmarks'].setdefault(req.get('id'), [])
    code = str(req.get('code'))
    if req.get('mode') == 'add' and code not in marks:
        marks.append(code)
        STATE['marked'][(req.get('id'), code)] = time.strftime('%Y-%m-%d %H:%M:%S')
    elif req.get('mode') == 'del' and code in marks:
        marks.remove(code)
    return ok()

def my_books(req):
    answer = book_list([book(c) for c in STATE['bookmarks'].get(req.get('id'), [])])
    for b in answer['bookList']:
        b['bookmark_date'] = STATE['marked'][(req.get('id'), b['project_sn'])]
    return answer

def find(req, by):
    digits = lambda phone: ''.join(c for c in phone or '' if c.isdigit())
    m = next((m for m in STATE['members'].values()
              if m.get(by) == req.get(by) and digits(m['mobile']) == digits(req.get('mobile'))), None)
    if m is None:
        return {'code': '0001', 'msg': 'no such member'}
    num = '%06d' % random.randrange(1000000)
    STATE['codes'][m['id']] = num
    return ok({'num': num, 'id': m['id']})

def set_pw(req):
    m = STATE['members'].get(req.get('id'))
    if m is None:
        return {'code': '0001'}
    m['pw'] = req.get('pw')
    return ok()

def cash_lists(req):
    pays = STATE['payments'].get(req.get('id'), [])
    return {'code': '0002', 'info': pays} if pays else {'code': '0001', 'info': []}

def member_level(req):
    m = STATE['members'].get(req.get('id'))
    return m['level'] if m else '1'

API = {
    'versioncheck': lambda r: {'info': {'result': {'VersionInfo': STATE['version']}}},
    'login': login,
    'coreReadingLists': lambda r: book_list([b for b in BOOKS if b['level'] == member_level(r)]),
    'learningListen': lambda r: sentences(r.get('code')),
    'coinUse': coin_use,
    'learningListenSave': learning_listen_save,
    'syncInfo': lambda r: sentences(r.get('code')),
    'learningReadAloud': lambda r: sentences(r.get('code')),
    'extensiveSearchLists': lambda r: book_list([b for b in BOOKS if r.get('searchText', '').lower() in b['orig_subject'].lower()]),
    'freeLibraryLists': lambda r: book_list([b for b in BOOKS if b['free']]),
    'intensiveReadingLists': lambda r: book_list([b for b in BOOKS if not b['free']]),
    'extensiveCategory': lambda r: categories(),
    'extensiveLists': lambda r: book_list([b for b in BOOKS if b['parent_thema'] == str(r.get('category'))]),
    'getInterests': interests,
    'setInterests': interests,
    'dupId': lambda r: {'code': '0001' if r.get('id') in STATE['members'] else '0004'},
    'join': join,
    'logout': lambda r: {'code': '0004', 'msg': 'logged out'},
    'bookPossible': book_possible,
    'readLog': lambda r: STATE['readlog'].append({'id': r.get('id'), 'code': str(r.get('code'))}) or ok(),
    'save': save,
    'learningReadAloudSave': learning_read_aloud_save,
    'myBookLists': my_books,
    'myPage': my_page,
    'noticeLists': lambda r: ok(SEED['notices']),
    'paymentsLists': lambda r: ok(SEED['products']),
    'cashLists': cash_lists,
    'modify': modify,
    'myBookDao': my_book_dao,
    'findId': lambda r: find(r, 'name'),
    'findPw': lambda r: find(r, 'id'),
    'setPw': set_pw,
}

# ---------------------------------------------------------------- speech scoring

def score(sentence, wav_bytes):
    """One <wordinfo> per word of the sentence, rated by the loudness of its share of the recording;
    a silent recording gives <error>."""
    with wave.open(io.BytesIO(wav_bytes)) as w:
        frames = w.readframes(w.getnframes())
        width = w.getsampwidth()
    words = sentence.split()
    if not words or not frames or audioop.rms(frames, width) < 100:
        return '<result><error>no speech</error></result>'
    step = len(frames) // len(words) // width * width
    out = ''
    total = 0
    for i, word in enumerate(words):
        rms = audioop.rms(frames[i * step:(i + 1) * step] or frames, width)
        rating = min(3000, rms * 3)
        total += rating
        out += '<wordinfo><w>%s</w><s>%d</s></wordinfo>' % (word, rating)
    out += '<sentenceinfo><t>%s</t><s>%d</s></sentenceinfo>' % (sentence, total // len(words) + 1000)
    return '<result>%s</result>' % out

# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        sys.stderr.write('[stand-in server] %s %s\n' % (self.headers.get('Host', ''), fmt % args))

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self.handle_any(b'')

    def do_POST(self):
        self.handle_any(self.rfile.read(int(self.headers.get('Content-Length') or 0)))

    def handle_any(self, body):
        path = urllib.parse.unquote(urllib.parse.urlparse(self.path).path)
        while '//' in path:
            path = path.replace('//', '/')
        if path.endswith('.mp3'):
            time.sleep(STATE['download_delay'])
        with LOCK:
            if path.startswith('/Api/App/') and path[9:] in API:
                form = urllib.parse.parse_qs(body.decode('latin-1'))
                field = (form.get('highlights') or form.get('kangaroo') or [''])[0]
                req = decrypt(field) or {}
                answer = API[path[9:]](req)
                return self.send(200, json.dumps(answer).encode(), 'application/json')
            if path == '/PendantServer3Tier/PendantAsr':
                fs = cgi.FieldStorage(fp=io.BytesIO(body), headers=self.headers, environ={'REQUEST_METHOD': 'POST'})
                return self.send(200, score(fs.getvalue('SENTENCE', ''), fs['AUDIO'].value).encode(), 'text/xml')
            if path.startswith('/_control/'):
                return self.control(path[10:], json.loads(body or b'{}'))
            file = os.path.normpath(os.path.join(CONTENT, path.lstrip('/')))
            if file.startswith(CONTENT) and os.path.isfile(file):
                if path.endswith('.mp3') and STATE['fail_downloads'] > 0:
                    STATE['fail_downloads'] -= 1
                    return self.send(500, b'failure set by a test', 'text/plain')
                with open(file, 'rb') as f:
                    return self.send(200, f.read(), 'application/octet-stream')
        self.send(404, b'not found', 'text/plain')

    def control(self, what, req):
        """For tests only: reset, read the state, or set billing, the server's version and how downloads go."""
        if what == 'reset':
            reset()
        elif what == 'member':
            STATE['members'][req['id']].update({k: v for k, v in req.items() if k in ('couponType', 'coin', 'couponEnd')})
            if 'payments' in req:
                STATE['payments'][req['id']] = req['payments']
        elif what == 'set':
            STATE.update({k: v for k, v in req.items() if k in ('version', 'fail_downloads', 'download_delay')})
        state = dict(STATE, **{k: {'|'.join(key): v for key, v in STATE[k].items()} for k in ('pages', 'listen', 'readaloud', 'marked')})
        self.send(200, json.dumps(state).encode(), 'application/json')


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('stand-in server on 127.0.0.1:%d' % port, flush=True)
    server.serve_forever()
