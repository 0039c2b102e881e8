#!/usr/bin/env python3
"""Stand-in for the app's backend (not served): a small working replacement, written from the
app's own calls (remote/Apis.kt, remote/newbackend/APIs.kt) and its Gson models.

State lives in memory, seeded from seed.json beside this file; every answer is computed from that
state and the request. Log in prints the SMS code on stdout (the SMS is the host's part). A bank
gateway is a billing service: a charge through it stays unpaid.

    python3 stubs/server/server.py --port 0 --host 127.0.0.1
prints `listening on http://127.0.0.1:PORT/` when ready; point the app's PrefUtil.baseIP at it.
"""
import argparse
import datetime
import json
import math
import os
import random
import re
import secrets
import struct
import sys
import threading
import uuid
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
import traceback
from urllib.parse import parse_qs, urlsplit

SEED = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'seed.json')
ONGOING = ('registered', 'admin_approved_pending', 'achar_pending', 'achar_received', 'in_progress')
STATUS_FA = {'registered': 'ثبت شده', 'admin_approved_pending': 'در انتظار تأیید', 'achar_pending': 'در انتظار آچار',
             'achar_received': 'تخصیص داده شده', 'in_progress': 'در حال انجام کار', 'done': 'انجام شده',
             'cancel': 'لغو شده', 'not_found': 'آچار پیدا نشد'}
WEEKDAYS = ['دوشنبه', 'سه‌شنبه', 'چهارشنبه', 'پنجشنبه', 'جمعه', 'شنبه', 'یکشنبه']
PAGE = 10

class ApiError(Exception):
    def __init__(self, status, body):
        super().__init__(status)
        self.status, self.body = status, body

def fail(status, detail=None, **fields):
    body = dict(fields)
    if detail is not None:
        body['detail'] = detail
    raise ApiError(status, body)

def now():
    return datetime.datetime.now().replace(microsecond=0)

def fmt(dt):
    return dt.strftime('%Y-%m-%d %H:%M:%S') if dt else None

def persian_to_gregorian(year, month, day):
    """A solar hijri date as a Gregorian one: its days from the calendar's epoch, by the 33-year cycle of 8 leap
    years and months of 31 (1 to 6) and 30 days, then counted as a Gregorian ordinal."""
    year += 1595
    days = (-355668 + 365 * year + (year // 33) * 8 + ((year % 33) + 3) // 4 + day +
            ((month - 1) * 31 if month < 7 else (month - 7) * 30 + 186))
    return datetime.date.fromordinal(days - 365)

def parse_dt(value):
    if not isinstance(value, str):
        return None
    persian = re.match(r'(1[34]\d\d)-(\d\d)-(\d\d)(.*)', value.strip())
    if persian:   # the finish screen sends the work's times in the Persian calendar
        value = persian_to_gregorian(*map(int, persian.groups()[:3])).isoformat() + persian.group(4)
    for f in ('%Y-%m-%d %H:%M:%S', '%Y-%m-%dT%H:%M:%S', '%Y-%m-%d %H:%M', '%Y-%m-%d'):
        try:
            return datetime.datetime.strptime(value.strip()[:19], f)
        except ValueError:
            pass
    return None

def to_int(value, default=0):
    try:
        return int(float(str(value).replace(',', '')))
    except (TypeError, ValueError):
        return default

def version_tuple(v):
    return tuple(to_int(p) for p in re.findall(r'\d+', str(v))[:4])

class State:
    """Everything the server knows; each request runs under the one lock."""

    def __init__(self, seed):
        self.lock = threading.RLock()
        self.seed = seed
        self.cities = {c['id']: c for c in seed['cities']}
        self.regions = {r['id']: r for r in seed['regions']}
        self.categories = {c['id']: c for c in seed['categories']}
        self.services = {s['id']: s for s in seed['services']}
        self.pros = {p['id']: p for p in seed['pros']}
        for p in self.pros.values():
            p.setdefault('comments', [])
        self.gift_cards = {g['code'].upper(): dict(g, used_by=None) for g in seed['gift_cards']}
        self.vouchers = {v['code'].upper(): v for v in seed.get('vouchers', [])}
        self.users, self.tokens, self.logins = {}, {}, {}
        self.orders, self.inquiries, self.images, self.payments, self.files = {}, {}, {}, {}, {}
        self.quotes = {}  # quote id -> order id
        self.ids = {'user': 0, 'order': 1000, 'quote': 7000, 'address': 300, 'transaction': 90000}

    def next_id(self, kind):
        self.ids[kind] += 1
        return self.ids[kind]

    # ---- lookups ----
    def service(self, key):
        for s in self.services.values():
            if str(key) in (str(s['id']), s['uuid'], s['slug']):
                return s
        fail(404, 'سرویس پیدا نشد.')

    def category(self, key):
        for c in self.categories.values():
            if str(key) in (str(c['id']), c['uuid'], c['tag_unique']):
                return c
        fail(404, 'دسته‌بندی پیدا نشد.')

    def pro(self, pro_id):
        p = self.pros.get(to_int(pro_id))
        if not p:
            fail(404, 'متخصص پیدا نشد.')
        return p

    def order(self, user, order_id):
        o = self.orders.get(to_int(order_id))
        if not o or o['user'] != user['id']:
            fail(404, 'سفارش پیدا نشد.')
        self.advance(o)
        return o

    def quote(self, user, quote_id):
        oid = self.quotes.get(to_int(quote_id))
        if oid is None:
            fail(404, 'پیشنهاد پیدا نشد.')
        o = self.order(user, oid)
        return o, next(q for q in o['quotes'] if q['id'] == to_int(quote_id))

    def advance(self, o):
        """An allocated order turns in progress once its start time has come."""
        if o['status'] == 'achar_received' and o['start'] <= now():
            o['status'] = 'in_progress'

    def user_by_phone(self, phone):
        for u in self.users.values():
            if u['phone'] == phone:
                return u
        uid = self.next_id('user')
        u = {'id': uid, 'phone': phone, 'first_name': '', 'last_name': '', 'email': '', 'gender': None,
             'birth_date': None, 'avatar': None, 'city': None, 'credit': 0, 'chareh': 0, 'addresses': [],
             'favorites': [], 'transactions': [], 'push_token': None, 'ad_id': None, 'urgent': [],
             'introduction_code': 'C%05d' % (uid * 7919 % 100000), 'married': False}
        self.users[uid] = u
        return u

    def add_transaction(self, user, amount, debit, reason, detail, status='success', method='CREDIT'):
        if status == 'success':
            user['credit'] += -amount if debit else amount
        t = {'id': self.next_id('transaction'), 'detail': detail, 'variation_id': None, 'is_bedehkar': debit,
             'status': status, 'transaction_datetime': fmt(now()), 'reason_condition': reason,
             'date_create': fmt(now()), 'user': user['id'], 'amount': -amount if debit else amount,
             'payment_method': method, 'balance_upto_now': str(user['credit']), 'comment': ''}
        user['transactions'].insert(0, t)
        return t

class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    routes = []
    state = None

    def log_message(self, fmt_, *args):
        sys.stderr.write('%s %s\n' % (self.command, fmt_ % args))

    # ---- plumbing ----
    def base(self):
        return 'http://%s' % (self.headers.get('Host') or '%s:%d' % self.server.server_address[:2])

    def url(self, path):
        if not path or not isinstance(path, str) or path.startswith('http'):
            return path
        return self.base() + path

    def send(self, status, body, ctype='application/json; charset=utf-8'):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(data)

    def dispatch(self):
        parts = urlsplit(self.path)
        path = re.sub('/+', '/', parts.path)
        self.query = {k: v[-1] for k, v in parse_qs(parts.query).items()}
        length = to_int(self.headers.get('Content-Length'))
        self.raw = self.rfile.read(length) if length else b''
        if 'chunked' in (self.headers.get('Transfer-Encoding') or '').lower():
            while True:
                size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                self.raw += self.rfile.read(size)
                self.rfile.readline()
                if not size:
                    break
        known = False
        for method, pattern, fn, auth in self.routes:
            m = pattern.fullmatch(path)
            if not m:
                continue
            known = True
            if method != self.command:
                continue
            try:
                with self.state.lock:
                    self.user = self.authenticate(auth)
                    result = fn(self, *m.groups())
                status, body = result if isinstance(result, tuple) else (200, result)
                if isinstance(body, (bytes, str)) and status != 204:
                    ctype = 'text/html; charset=utf-8' if isinstance(body, str) else self.ctype
                    return self.send(status, body.encode('utf-8') if isinstance(body, str) else body, ctype)
                return self.send(status, body)
            except ApiError as e:
                return self.send(e.status, e.body)
            except Exception as e:  # a fault of this stand-in: say so rather than drop the connection
                traceback.print_exc()
                return self.send(500, {'detail': 'Server error: %r' % e})
        if known:
            return self.send(405, {'detail': 'Method "%s" not allowed.' % self.command})
        self.send(404, {'detail': 'Not found.'})

    do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = do_HEAD = dispatch

    def authenticate(self, required):
        header = (self.headers.get('Authorization') or '').strip()
        if not header:
            if required:
                fail(401, 'اطلاعات برای اعتبارسنجی ارسال نشده است.')
            return None
        token = header.split(None, 1)[-1]
        uid = self.state.tokens.get(token)
        if uid is None:
            if required is None:  # log in and verify ignore a stale token
                return None
            fail(401, 'توکن نامعتبر است.')
        return self.state.users[uid]

    def body(self):
        if not self.raw:
            return {}
        try:
            data = json.loads(self.raw.decode('utf-8'))
        except ValueError:
            fail(400, 'JSON parse error.')
        if not isinstance(data, (dict, type(None))):
            fail(400, 'A JSON object is expected.')
        return data or {}

    def multipart(self):
        m = re.search(r'boundary="?([^";]+)"?', self.headers.get('Content-Type', ''))
        if not m:
            fail(400, 'Multipart form parse error.')
        parts = {}
        for chunk in self.raw.split(b'--' + m.group(1).encode())[1:]:
            if chunk.startswith(b'--'):
                break
            head, _, data = chunk.lstrip(b'\r\n').partition(b'\r\n\r\n')
            name = re.search(rb'name="([^"]*)"', head)
            fname = re.search(rb'filename="([^"]*)"', head)
            ctype = re.search(rb'Content-Type:\s*([^\r\n]+)', head, re.I)
            if name:
                parts[name.group(1).decode()] = {'data': data[:-2] if data.endswith(b'\r\n') else data,
                                                 'filename': fname.group(1).decode() if fname else None,
                                                 'type': ctype.group(1).decode() if ctype else 'application/octet-stream'}
        return parts

def route(method, pattern, auth=True):
    """auth True: token required; False: optional (a sent token must be known); None: ignored."""
    def wrap(fn):
        Handler.routes.append((method, re.compile(pattern.rstrip('/') + '/?'), fn, auth))
        return fn
    return wrap

# ======================= views of the state (shapes of the app's Gson models) =======================

def city_json(c):
    return {k: c[k] for k in ('id', 'state', 'name', 'english_name', 'visible')}

def region_json(r, st):
    return {'id': r['id'], 'city': st.cities[r['city']]['name'], 'name': r['name'], 'priority': r['priority'],
            'state': str(st.cities[r['city']]['state']), 'visible': True, 'location': {'lat': r['lat'], 'lng': r['lng']}}

def base_category_json(h, c, with_subs=True):
    st = h.state
    subs = [sub_category_json(h, s) for s in st.services.values() if s['category'] == c['id']] if with_subs else []
    return {'id': c['id'], 'uuid': c['uuid'], 'title': c['title'], 'image_web': h.url(c['image']),
            'image_android': h.url(c['image']), 'subtitle': c['subtitle'], 'image': h.url(c['image']),
            'subcategories': subs, 'tag_unique': c['tag_unique']}

def sub_category_json(h, s):
    c = h.state.categories[s['category']]
    return {'id': s['id'], 'uuid': s['uuid'], 'title': s['title'], 'banner': h.url(s['image']), 'image': h.url(s['image']),
            'price': s['price'], 'hour_base': s['hour_base'], 'campaign_text': s['campaign_text'],
            'base_category': base_category_json(h, c, False),
            'base_tag_unique': c['tag_unique'], 'tag_unique': s['slug']}

def category_json(h, c):  # newbackend CategoriesResponse
    return {'id': c['uuid'], 'title': c['title'], 'image': h.url(c['image']), 'banner': h.url(c['image']),
            'order': c['order'], 'detail': c['detail']}

def service_json(h, s):  # newbackend ServicesResponse.Service
    return {'id': s['uuid'], 'slug': s['slug'], 'title': s['title'], 'description': s['description'],
            'detail': s['description'], 'image': h.url(s['image']), 'help': '', 'agreement': None,
            'pricing': 'از %d تومان' % s['price'], 'campaign_notice': s['campaign_text'] or None,
            'new_work_flow': True, 'created': '2026-01-01T00:00:00', 'updated': '2026-01-01T00:00:00'}

def service_group_json(h, g, city_id):
    services = [h.state.services[i] for i in g['services']]
    return {'title': g['title'], 'description': g['description'], 'voucher_code': g['voucher_code'],
            'voucher_title': g['voucher_title'], 'voucher_subtitle': g['voucher_subtitle'],
            'services': [{'id': s['uuid'], 'slug': s['slug'], 'title': s['title'], 'description': s['description'],
                          'image': h.url(s['image'])} for s in services if not city_id or city_id in s['cities']]}

def address_json(st, a):
    return dict(a, region=region_json(st.regions[a['region']], st), city=st.regions[a['region']]['city'])

def score_json(p):
    return {'rate': round(p['rate'], 2), 'weight': p['weight']}

def achar_json(h, p, user=None, quote=None, order=None):
    st = h.state
    rated = bool(order and order.get('rated'))
    return {'id': p['id'], 'achar': p['id'], 'first_name': p['first_name'], 'last_name': p['last_name'],
            'profile_image': h.url('/static/pro-%d.png' % p['id']), 'experience': p['experience'],
            'quote_id': quote['id'] if quote else 0, 'bio': p['bio'], 'mobile': p['phone'],
            'achar_successfull_jobs': p['successful_jobs'], 'favorite': bool(user and p['id'] in user['favorites']),
            'score': score_json(p),
            'lookup': {'pricing': [dict(x, scale=x.get('scale')) for x in p['pricing']],
                       'portfolios': [{'id': i + 1, 'title': x['title'], 'image': {'full': h.url(x['image']), 'thumbnail': h.url(x['image'])}}
                                      for i, x in enumerate(p['portfolios'])],
                       'instagram': p['instagram'] or None, 'external_link': None,
                       'badges': [dict(b, user=str(p['id']), visible=True, is_active=True) for b in p['badges']]},
            'category': [{'id': s, 'sub_category': st.services[s]['title'], 'title': st.services[s]['title'],
                          'base_category': st.categories[st.services[s]['category']]['title']} for s in p['services']],
            'question_score': p['question_score'],
            'order_scores': {'questions': order.get('rating_items', []) if order else [], 'is_rated': rated},
            'profile_tabs': ['about', 'gallery', 'price_table', 'faq', 'comments'],
            # ProList.Achar
            'biography': p['bio'], 'is_approved': True, 'is_available': True, 'max_leads': 5, 'phone': p['phone'],
            'working_since': p['working_since']}

def quote_json(h, o, q, user):
    p = h.state.pros[q['pro']]
    return {'id': q['id'], 'price': q['price'], 'select': q['select'], 'visible': q['visible'],
            'description': q['description'], 'detail': '', 'achar_call': q['achar_call'], 'order': o['id'],
            'achar': achar_json(h, p, user, q, o)}

def voucher_json(v):
    return {'code': v['code'], 'discount_percentage': float(v['discount_percentage']), 'max_discount': float(v['max_discount'])} \
        if v else {'code': '', 'discount_percentage': 0.0, 'max_discount': 0.0}

def order_json(h, o):
    st = h.state
    user = st.users[o['user']]
    s = st.services[o['service']]
    selected = [q for q in o['quotes'] if q['select']]
    achars = [achar_json(h, st.pros[q['pro']], user, q, o) for q in selected]
    obsolete = [achar_json(h, st.pros[q['pro']], user, q, o) for q in o['quotes'] if selected and not q['select']]
    start = o['start']
    return {'id': o['id'], 'uuid': o['uuid'], 'tracking_code': o['tracking_code'], 'status': o['status'],
            'datetime_create': fmt(o['created']), 'desire_date': fmt(start), 'start_date_time': fmt(start),
            'start_time_persian': start.strftime('%Y/%m/%d %H:%M'), 'end_date_time': fmt(o.get('end')),
            'price': o['price'], 'discount': o['discount'], 'deductibles': o['deductibles'],
            'achar_income': float(int(o['price'] * 0.8)), 'male': o['male'], 'female': o['female'], 'no_gender': o['no_gender'],
            'is_agreement_needed': False, 'force': False,
            'karfarma': {'id': user['id'], 'first_name': user['first_name'], 'last_name': user['last_name'],
                         'gender': user['gender'], 'score': None, 'cancel_time': fmt(o.get('cancelled'))},
            'permission_to_close': o['status'] in ('achar_received', 'in_progress'),
            'permission_to_close_new': o['status'] in ('achar_received', 'in_progress'),
            'score': {'rate': float(o['rating']), 'weight': 1.0} if o.get('rated') else None,
            'voucher': voucher_json(o['voucher']), 'allowed_to_decline_allocation': o['status'] == 'achar_received',
            'service_uuid': s['uuid'], 'summary': o['summary'], 'payment_method': o['payment_method'],
            'description': o['description'], 'achar': achars, 'obsolete_achars': obsolete,
            'category': [sub_category_json(h, s)],
            'quote': [quote_json(h, o, q, user) for q in o['quotes'] if q['visible'] and (not selected or q['select'])],
            'address': address_json(st, o['address']) if o['address'] else None, 'address_type': 'ADDRESS',
            'invoice': o['invoice']}

def order_item_json(h, o):  # OrderHistory.MyOrder
    st = h.state
    quotes = [q for q in o['quotes'] if q['visible'] and (q['select'] or not any(x['select'] for x in o['quotes']))]
    return {'id': o['id'], 'title': st.services[o['service']]['title'], 'status': o['status'],
            'status_fa': STATUS_FA.get(o['status'], o['status']), 'price': o['price'], 'discount': o['discount'],
            'deductibles': o['deductibles'], 'start_time': int(o['start'].timestamp() * 1000), 'is_rated': bool(o.get('rated')),
            'allocation': 'SELECTED' if any(q['select'] for q in o['quotes']) else 'QUOTING',
            'voucher': voucher_json(o['voucher']),
            'workman': {'count': len(quotes), 'images': [h.url('/static/pro-%d.png' % q['pro']) for q in quotes]}}

def questionnaire_json(h, s, user=None, answers=None):
    st = h.state
    q = s['questionnaire']
    comments = [dict(user=c['user'], content=c['content'], region='', city='', score=float(c['score']))
                for p in st.pros.values() for c in p['comments'] if c.get('service') == s['id']][:5]
    notice = q.get('notice')
    questions = []
    for x in q['questions']:
        options = x['options']
        if x['type'] == 'FAVORITE_ACHAR_TYPE':
            options = []  # the app lists the user's favourites itself (GET /api/me/favorite/achar/) and adds them as options
        questions.append({
            'id': x['id'], 'is_auth_required': False, 'mandatory': x.get('mandatory', False), 'parent': x.get('parent'),
            'type': x['type'], 'type_tags': x.get('type_tags', []), 'title': x['title'], 'short_title': x['short_title'],
            'event_slug': s['slug'], 'description': x.get('description', ''), 'parent_requirements': x.get('parent_requirements', []),
            'answers': (answers or {}).get(x['id'], []), 'page_number': x.get('page_number', -1),
            'min_version': '0.0.0', 'max_version': '0',
            'options': [{'id': o['id'], 'title': o['title'], 'is_default': o.get('is_default', False),
                         'image': {'full': h.url(o['image']), 'thumbnail': h.url(o['image'])} if o.get('image') else None}
                        for o in options]})
    related = [sub_category_json(h, r) for r in st.services.values() if r['category'] == s['category'] and r['id'] != s['id']]
    return {'id': s['id'], 'title': q['title'], 'description': q['description'], 'tag_unique': s['slug'],
            'min_hours_before_order_allowed': q['min_hours_before_order_allowed'], 'questions': questions,
            'notice': dict(notice, banner=h.url(notice.get('banner')), relevant_comments=comments,
                           recommend_service_cats=related, recommend_service_title='خدمات مرتبط') if notice else None}

def user_json(u):  # UserResponse
    return {'id': str(u['id']), 'phone': u['phone'], 'first_name': u['first_name'], 'last_name': u['last_name'], 'email': u['email']}

def profile_json(h, u):  # ProfileResponse
    return {'user': {'first_name': u['first_name'], 'last_name': u['last_name'], 'phone': u['phone']},
            'gender': u['gender'], 'birth_date': u['birth_date'], 'avatar': h.url(u['avatar']), 'city': u['city'],
            'email': u['email']}

def comments_page(h, p, page):
    items = sorted(p['comments'], key=lambda c: c['datetime_create'], reverse=True)
    chunk = items[(page - 1) * PAGE: page * PAGE]
    link = lambda n: h.url('/api/achar/%d/comments/?page=%d' % (p['id'], n))
    results = []
    for c in chunk:
        s = h.state.services.get(c.get('service'))
        results.append({'datetime_create': c['datetime_create'], 'content': c['content'],
                        'order': {'category': [sub_category_json(h, s)] if s else [], 'score': {'rate': float(c['score']), 'weight': 1.0},
                                  'karfarma': {'id': 0, 'first_name': c['user'], 'last_name': '', 'gender': None}}})
    return {'recordsTotal': len(items), 'recordsFiltered': len(items), 'results': results,
            'next': link(page + 1) if page * PAGE < len(items) else None, 'previous': link(page - 1) if page > 1 else None}

# ======================= pricing =======================

def price_answers(st, s, answers, voucher_code, user):
    """Prices a questionnaire's answers: base price, plus each chosen option, times counts."""
    questions = {q['id']: q for q in s['questionnaire']['questions']}
    total, people, date, summary = s['price'], {'male': 0, 'female': 0, 'no_gender': 0}, None, []
    chosen, on_site = {}, False
    for a in answers or []:
        q = questions.get(to_int(a.get('id')))
        values = a.get('values') or []
        if not q:
            continue
        chosen[q['id']] = values
        texts = []
        if q['type'] in ('SINGLE_SELECT', 'MULTI_SELECT', 'FAVORITE_ACHAR_TYPE'):
            for v in values:
                opt = next((o for o in q['options'] if o['id'] == to_int(v)), None)
                if opt is None and q['type'] == 'FAVORITE_ACHAR_TYPE' and to_int(v) in st.pros:
                    p = st.pros[to_int(v)]
                    opt = {'title': '%s %s' % (p['first_name'], p['last_name'])}
                if opt is None:
                    fail(400, 'گزینه %s برای سوال «%s» معتبر نیست.' % (v, q['title']))
                total += opt.get('price', 0)
                on_site = on_site or bool(opt.get('on_site'))
                if opt.get('gender'):
                    people[opt['gender']] += 1
                texts.append(opt['title'])
        elif q['type'] == 'NUMBER':
            n = to_int(values[0]) if values else 0
            if n < 0:
                fail(400, 'تعداد نامعتبر است.')
            total += n * q['options'][0].get('price', 0)
            texts.append(str(n))
        elif q['type'] == 'DATETIME':
            date = parse_dt(values[0]) if values else None
            if values and date is None:
                fail(400, 'تاریخ نامعتبر است.')
            texts.append(fmt(date) if date else '')
        elif q['type'] == 'ADDRESS':
            texts.append(next((ad['address'] for ad in (user or {}).get('addresses', []) if values and ad['id'] == to_int(values[0])), ''))
        else:
            texts += [str(v) for v in values]
        summary.append({'id': q['id'], 'question': q['short_title'] or q['title'], 'type': q['type'],
                        'answers': [{'value': t} for t in texts]})
    if on_site:
        total = 0  # the price is agreed with the pro on site
    voucher = None
    if voucher_code:
        voucher = st.vouchers.get(voucher_code.strip().upper())
        if voucher is None:
            fail(400, 'کد تخفیف نامعتبر است.', voucher_code=['کد تخفیف نامعتبر است.'])
    discount = min(total * voucher['discount_percentage'] // 100, voucher['max_discount']) if voucher else 0
    if not any(people.values()):
        people['no_gender'] = 1
    return {'total': total, 'discount': discount, 'voucher': voucher, 'date': date, 'people': people,
            'summary': summary, 'chosen': chosen}

def enquiry_json(st, user, total, discount, voucher, inquiry_id=None, base=None):
    pay = total - discount
    credit = user['credit'] if user else 0
    have = credit >= pay > 0
    return {'price': pay, 'discount': discount, 'percent': voucher['discount_percentage'] if voucher else 0,
            'base_price': base if base is not None else total, 'achar_price': total, 'achar_income': int(total * 0.8),
            'inquiry_id': inquiry_id, 'have_credit': have, 'current_credit': credit,
            'max_discount': voucher['max_discount'] if voucher else 0,
            'detail': 'مبلغ تقریبی %d تومان' % pay, 'payment_method': 'CREDIT' if have else 'CASH',
            'credit_warning': '' if have or not user else 'اعتبار شما برای پرداخت کافی نیست.',
            'payment_method_notice': 'پرداخت پس از انجام کار', 'payment_method_notice_new': 'پرداخت نقدی یا از اعتبار'}

def check_date(s, date):
    hours = s['questionnaire']['min_hours_before_order_allowed']
    if date is not None and date < now() + datetime.timedelta(hours=hours):
        days = [now().date() + datetime.timedelta(days=i) for i in range(1, 8)]
        raise ApiError(400, {'messages': 'این زمان دست‌کم باید %d ساعت بعد باشد.' % hours,
                             'detail': 'زمان انتخاب‌شده مجاز نیست.',
                             'available_dates': [{'date': d.isoformat(), 'quota': str(5 - i % 3)} for i, d in enumerate(days)]})

def finish_total(st, o, body):
    """Price of a finished task: hourly services bill the rate times the hours and workers."""
    s = st.services[o['service']]
    # an hourly order keeps its accepted rate; else the agreed price (before the discount the app sends)
    rate = (0 if s['hour_base'] else to_int(body.get('price'), 0) + to_int(body.get('discount'), 0)) or o['price']
    start = parse_dt(body.get('start_date_time')) or o['start']
    end = parse_dt(body.get('end_date_time'))
    if end is not None and end <= start:
        fail(400, 'زمان پایان باید بعد از زمان شروع باشد.')
    total = rate
    if s['hour_base'] and end is not None:
        hours = max(1.0, math.ceil((end - start).total_seconds() / 1800) / 2)
        workers = max(1, sum(to_int(body.get(k), 0) for k in ('male', 'female', 'no_gender')) or
                      (o['male'] + o['female'] + o['no_gender']))
        total = int(rate * hours * workers)
    deduct = max(0, to_int(body.get('deductibles'), 0))
    v = o['voucher']
    discount = min(total * v['discount_percentage'] // 100, v['max_discount']) if v else 0
    return total, discount, start, end, deduct

# ======================= account =======================

@route('POST', '/v2/accounts/login', auth=None)
def login(h):
    raw = re.sub(r'\D', '', str(h.body().get('phone') or ''))
    phone = '98' + raw[1:] if raw.startswith('09') else '98' + raw if raw.startswith('9') and len(raw) == 10 else raw
    if not re.fullmatch(r'989\d{9}', phone):
        fail(400, 'شماره موبایل نامعتبر است.', phone=['شماره موبایل نامعتبر است.'])
    code = '%05d' % random.SystemRandom().randrange(100000)
    nonce = secrets.token_hex(16)
    h.state.logins[nonce] = {'phone': phone, 'code': code, 'tries': 0,
                             'expires': now() + datetime.timedelta(minutes=10)}
    print('login code for %s: %s' % (phone, code), flush=True)
    return {'nonce': nonce, 'phone': phone, 'expires_in': 600, 'code_length': len(code),
            'is_registered': any(u['phone'] == phone and u['first_name'] for u in h.state.users.values())}

@route('POST', '/v2/accounts/verify', auth=None)
def verify(h):
    b = h.body()
    pending = h.state.logins.get(str(b.get('nonce') or ''))
    if not pending or pending['expires'] < now():
        h.state.logins.pop(str(b.get('nonce') or ''), None)
        fail(400, 'کد منقضی شده است؛ دوباره درخواست کنید.', code=['کد منقضی شده است.'])
    if str(b.get('code') or '').strip() != pending['code']:
        pending['tries'] += 1
        if pending['tries'] >= 5:
            del h.state.logins[b['nonce']]
        fail(400, 'کد وارد شده اشتباه است.', code=['کد وارد شده اشتباه است.'])
    del h.state.logins[b['nonce']]
    user = h.state.user_by_phone(pending['phone'])
    token = secrets.token_hex(20)
    h.state.tokens[token] = user['id']
    return {'token': token, 'user': user_json(user)}

@route('PATCH', '/v2/accounts/user')
def update_user(h):
    b, u = h.body(), h.user
    for k in ('first_name', 'last_name', 'email'):
        if isinstance(b.get(k), str):
            u[k] = b[k].strip()
    if not u['first_name']:
        fail(400, 'نام را وارد کنید.', first_name=['نام را وارد کنید.'])
    return user_json(u)

@route('GET', '/v2/accounts/profile')
def get_profile(h):
    return profile_json(h, h.user)

@route('PATCH', '/v2/accounts/profile')
def update_profile(h):
    b, u = h.body() or {}, h.user
    if not isinstance(b, dict):
        fail(400, 'JSON object expected.')
    user = b.get('user') if isinstance(b.get('user'), dict) else {}
    for k in ('first_name', 'last_name', 'email'):
        v = b.get(k, user.get(k))
        if isinstance(v, str):
            u[k] = v.strip()
    if 'gender' in b:
        if str(b['gender']).upper() not in ('NONE', 'MALE', 'FEMALE'):
            fail(400, 'جنسیت نامعتبر است.', gender=['جنسیت نامعتبر است.'])
        u['gender'] = b['gender'] and b['gender'].upper()
    if 'birth_date' in b:
        if b['birth_date'] is not None and not re.match(r'\d{4}[-/]\d{1,2}[-/]\d{1,2}', str(b['birth_date'])):
            fail(400, 'تاریخ تولد نامعتبر است.', birth_date=['تاریخ تولد نامعتبر است.'])
        u['birth_date'] = b['birth_date']
    if 'avatar' in b:
        u['avatar'] = b['avatar']
    if 'married' in b:
        u['married'] = bool(b['married'])
    return profile_json(h, u)

@route('PATCH', '/v2/accounts/profile/avatar')
def update_avatar(h):
    name = str(h.body().get('avatar') or '')
    avatars = {a['name']: a for a in h.state.seed['assets']['avatars']}
    key = name.rsplit('/', 1)[-1].rsplit('.', 1)[0]
    if key not in avatars:
        fail(400, 'آواتار نامعتبر است.')
    h.user['avatar'] = '/static/%s.png' % key
    return profile_json(h, h.user)

@route('PUT', '/v2/accounts/profile/city')
def put_city(h):
    cid = to_int(h.body().get('city_id'), -1)
    if cid not in h.state.cities:
        fail(400, 'شهر نامعتبر است.', city_id=['شهر نامعتبر است.'])
    h.user['city'] = cid
    return {'city_id': cid, 'detail': 'شهر پیش‌فرض ذخیره شد.'}

@route('GET', '/api/me')
def me(h):
    u, ref = h.user, h.state.seed['referral']
    done = [o for o in h.state.orders.values() if o['user'] == u['id'] and o.get('rated')]
    return {'id': u['id'], 'married': u['married'], 'first_name': u['first_name'], 'last_name': u['last_name'],
            'mobile': u['phone'], 'phone_number': u['phone'], 'gender': u['gender'] or '', 'email': u['email'],
            'score': {'rate': round(sum(o['rating'] for o in done) / len(done), 2), 'weight': float(len(done))} if done else None,
            'referral_reward_install': ref['reward_install'], 'referral_reward_order': ref['reward_order'],
            'referral_reward_max': ref['reward_max'], 'introduction_code': u['introduction_code'], 'who_introduce': '',
            'msg': '', 'text_message_app_intro': ref['sms_template'] % u['introduction_code'],
            'referral_text_sms_template': ref['sms_template'], 'referral_text_message_3': ref['sms_template'] % u['introduction_code'],
            'main_referral_title': 'دعوت از دوستان', 'link': h.url('/invite/%s' % u['introduction_code'])}

@route('PUT', '/v2/accounts/push-token')
@route('PUT', '/api/pushnotification')
def push_token(h):
    b = h.body()
    # the ad id comes alone, and log out clears the token with an empty one
    if not b.get('token') and not b.get('google_ad_id') and 'token' not in b:
        fail(400, 'توکن خالی است.', token=['این فیلد الزامی است.'])
    h.user['push_token'], h.user['ad_id'], h.user['device_id'] = b.get('token'), b.get('google_ad_id'), b.get('device_id')
    print('push token: %s' % b.get('token'), flush=True)
    return {'token': b.get('token'), 'google_ad_id': b.get('google_ad_id'), 'device_id': b.get('device_id')}

# ======================= metadata & configs =======================

@route('GET', '/v2/configs/assets', auth=False)
def assets(h):
    a = h.state.seed['assets']
    return {'key': a['key'], 'value': {'colors': a['colors'],
            'avatars': [dict(x, url=h.url('/static/%s.png' % x['name'])) for x in a['avatars']]}}

@route('GET', '/v2/configs/rating-labels', auth=False)
def rating_labels(h):
    return {'value': h.state.seed['rating_labels']}

@route('GET', '/v2/configs', auth=False)
def configs(h):
    return dict(h.state.seed['configs'], cities=len(h.state.cities), server_time=fmt(now()))

@route('POST', '/api/metadata/appupdates/check', auth=False)
def check_update(h):
    b, up = h.body(), h.state.seed['app_update']
    mine = version_tuple(b.get('version', '0'))
    if not mine:
        fail(400, 'نسخه نامعتبر است.', version=['نسخه نامعتبر است.'])
    available = mine < version_tuple(up['version'])
    return {'available': available, 'enforce': mine < version_tuple(up['enforce_below']),
            'is_major': available and up['major'], 'id': up['id'], 'url': h.url(up['url']),
            'changelog': up['changelog'] if available else []}

@route('POST', '/api/version_check', auth=False)
def version_check(h):
    b = h.body()
    if b.get('os', 'android') not in ('android', 'ios'):
        fail(400, 'سیستم‌عامل نامعتبر است.')
    sp = h.state.seed['splash']
    return {'support_phone_number': h.state.seed['support_phone'], 'splash_promo_title': sp['splash_promo_title'],
            'splash_promo_text': sp['splash_promo_text'], 'splash_promo_img': h.url(sp['splash_promo_img']) or ''}

@route('GET', '/api/dates_check', auth=False)
def dates_check(h):
    today = now()
    days = [today.date() + datetime.timedelta(days=i) for i in range(0, 14)]
    return {'current_datetime': fmt(today),
            'allowed_dates': [{'date': d.isoformat(), 'weekday': WEEKDAYS[d.weekday()]} for d in days]}

# ======================= cities, addresses =======================

@route('GET', '/v2/locations/cities', auth=False)
def cities(h):
    return [city_json(c) for c in h.state.cities.values() if c['visible']]

@route('GET', '/v2/locations/regions', auth=False)
def regions(h):
    cid = to_int(h.query.get('city_id'), -1)
    if cid not in h.state.cities:
        fail(400, 'شهر نامعتبر است.', city_id=['شهر نامعتبر است.'])
    rs = sorted((r for r in h.state.regions.values() if r['city'] == cid), key=lambda r: r['priority'])
    return [region_json(r, h.state) for r in rs]

@route('GET', '/v2/locations/addresses')
def addresses(h):
    cid = to_int(h.query.get('city_id'), 0)
    st = h.state
    return [address_json(st, a) for a in h.user['addresses'] if not cid or st.regions[a['region']]['city'] == cid]

@route('POST', '/v2/locations/addresses')
def add_address(h):
    b, st = h.body(), h.state
    errors = {}
    if not str(b.get('address') or '').strip():
        errors['non_field_errors'] = ['آدرس را وارد کنید.']
    if to_int(b.get('region'), -1) not in st.regions:
        errors['non_field_errors'] = errors.get('non_field_errors', []) + ['محله نامعتبر است.']
    for k in ('lat', 'lng'):
        if not isinstance(b.get(k), (int, float)):
            errors[k] = ['موقعیت روی نقشه را انتخاب کنید.']
    if errors:
        raise ApiError(400, errors)
    a = {'id': st.next_id('address'), 'address': b['address'].strip(), 'lat': b['lat'], 'lng': b['lng'],
         'region': to_int(b['region']), 'coordinate_mobile': b.get('coordinate_mobile') or h.user['phone'],
         'coordinate_phone_number': b.get('coordinate_phone_number') or '', 'first_name': b.get('first_name'),
         'last_name': b.get('last_name'), 'gender': b.get('gender')}
    h.user['addresses'].append(a)
    return 201, address_json(st, a)

# ======================= home, services, search =======================

def city_param(h):
    cid = to_int(h.query.get('city_id'), 0)
    if cid and cid not in h.state.cities:
        fail(400, 'شهر نامعتبر است.', city_id=['شهر نامعتبر است.'])
    return cid

def categories_of(h, cid):
    st = h.state
    cats = [c for c in st.categories.values() if any(s['category'] == c['id'] and (not cid or cid in s['cities'])
                                                      for s in st.services.values())]
    return sorted(cats, key=lambda c: c['order'])

@route('GET', '/v2/services/categories', auth=False)
def categories(h):
    return [category_json(h, c) for c in categories_of(h, city_param(h))]

@route('GET', '/v2/services/service-groups', auth=False)
def service_groups(h):
    cid = city_param(h)
    groups = [service_group_json(h, g, cid) for g in h.state.seed['service_groups']]
    return [g for g in groups if g['services']]

@route('GET', '/v2/services/home', auth=False)
def home(h):
    return {'service_groups': service_groups(h), 'base_categories': categories(h)}

@route('GET', '/v2/services', auth=False)
def services(h):
    cid = city_param(h)
    c = h.state.category(h.query.get('category', ''))
    items = [service_json(h, s) for s in h.state.services.values() if s['category'] == c['id'] and (not cid or cid in s['cities'])]
    return {'count': len(items), 'next': None, 'previous': None, 'results': items}

@route('GET', '/v2/services/search', auth=False)
@route('GET', '/api/search', auth=False)
def search(h):
    cid, q = city_param(h), h.query.get('q', '').strip().lower()
    st = h.state
    if not q:
        return {'base_categories': [], 'sub_categories': []}
    hit = lambda *texts: any(q in (t or '').lower() for t in texts)
    subs = [s for s in st.services.values() if (not cid or cid in s['cities']) and hit(s['title'], s['description'], s['slug'])]
    cats = [c for c in categories_of(h, cid) if hit(c['title'], c['subtitle'], c['tag_unique'])]
    return {'base_categories': [base_category_json(h, c) for c in cats], 'sub_categories': [sub_category_json(h, s) for s in subs]}

@route('GET', r'/v2/services/([^/]+)/questionnaire', auth=False)
def questionnaire(h, key):
    return questionnaire_json(h, h.state.service(key), h.user)

@route('GET', '/api/orders/rebroadcasting')
def rebroadcast(h):
    o = h.state.order(h.user, h.query.get('order_id'))
    if o['status'] in ('achar_received', 'in_progress'):
        fail(400, 'این سفارش در حال انجام است.')
    return questionnaire_json(h, h.state.services[o['service']], h.user, o['answers'])

# ======================= pros =======================

@route('GET', r'/v2/listings/achar-list/([^/]+)', auth=False)
def pro_list(h, key):
    s, cid = h.state.service(key), city_param(h)
    pros = [p for p in h.state.pros.values() if s['id'] in p['services'] and (not cid or cid in p['cities'])]
    pros.sort(key=lambda p: (-p['rate'], -p['weight']))
    return {'achars': [achar_json(h, p, h.user) for p in pros]}

@route('GET', r'/v2/listings/achars/(\d+)/faqs', auth=False)
def faqs(h, pid):
    p = h.state.pro(pid)
    return [{'id': i + 1, 'question': f['question'], 'answer': f['answer']} for i, f in enumerate(p['faqs'])]

@route('GET', r'/api/achar/(\d+)/comments', auth=False)
def pro_comments(h, pid):
    return comments_page(h, h.state.pro(pid), max(1, to_int(h.query.get('page'), 1)))

def favorites(h):
    sid = to_int(h.query.get('service_id'), 0)
    pros = [h.state.pros[i] for i in h.user['favorites']]
    if sid:
        s = h.state.service(sid)
        pros = [p for p in pros if s['id'] in p['services']]
    return [achar_json(h, p, h.user) for p in pros]

route('GET', '/v2/accounts/favorite-achars')(favorites)
route('GET', '/api/me/favorite/achar')(favorites)

@route('POST', '/api/me/favorite/achar')
def add_favorite(h):
    b = h.body()
    pid = to_int(b.get('achar'), -1)
    if pid not in h.state.pros:
        raise ApiError(400, {'achar': ['متخصص نامعتبر است.']})
    if to_int(b.get('order')):
        o = h.state.order(h.user, b['order'])
        if not any(q['select'] and q['pro'] == pid for q in o['quotes']):
            raise ApiError(400, {'achar': ['این متخصص در این سفارش نبوده است.']})
    if pid in h.user['favorites']:
        raise ApiError(400, {'achar': ['این متخصص در فهرست منتخب‌ها هست.']})
    h.user['favorites'].append(pid)
    return 201, achar_json(h, h.state.pros[pid], h.user)

def remove_favorite(h):
    pid = to_int(h.body().get('achar'), -1)
    if pid not in h.user['favorites']:
        fail(404, 'این متخصص در فهرست منتخب‌ها نیست.')
    h.user['favorites'].remove(pid)
    return {'detail': 'از فهرست منتخب‌ها حذف شد.', 'achar': pid}

route('DELETE', '/v2/accounts/favorite-achars')(remove_favorite)
route('DELETE', '/api/me/favorite/achar')(remove_favorite)

# ======================= orders =======================

@route('POST', '/v2/orders/price-enquiry', auth=False)
def price_enquiry(h):
    b, st = h.body(), h.state
    ids = b.get('category') or []
    if not ids:
        fail(400, 'سرویس مشخص نشده است.', category=['این فیلد الزامی است.'])
    s = st.service(ids[0])
    p = price_answers(st, s, b.get('answers'), b.get('voucher_code'), h.user)
    check_date(s, p['date'])
    inquiry = uuid.uuid4().hex
    st.inquiries[inquiry] = {'service': s['id'], 'total': p['total'], 'discount': p['discount']}
    return enquiry_json(st, h.user, p['total'], p['discount'], p['voucher'], inquiry, s['price'])

@route('POST', '/v2/orders/customer/demands')
def add_order(h):
    b, st, u = h.body(), h.state, h.user
    ids = b.get('category') or []
    if not ids:
        fail(400, 'سرویس مشخص نشده است.', category=['این فیلد الزامی است.'])
    s = st.service(ids[0])
    if b.get('inquiry_id') and st.inquiries.get(b['inquiry_id'], {}).get('service') != s['id']:
        fail(400, 'استعلام قیمت پیدا نشد؛ دوباره استعلام بگیرید.')
    p = price_answers(st, s, b.get('answers'), b.get('voucher_code'), u)
    check_date(s, p['date'])
    for q in s['questionnaire']['questions']:
        if q.get('mandatory') and not p['chosen'].get(q['id']):
            fail(400, 'به سوال «%s» پاسخ دهید.' % q['title'])
    address = None
    for q in s['questionnaire']['questions']:
        if q['type'] == 'ADDRESS' and p['chosen'].get(q['id']):
            aid = to_int(p['chosen'][q['id']][0])
            address = next((a for a in u['addresses'] if a['id'] == aid), None)
            if address is None:
                fail(400, 'آدرس انتخاب‌شده پیدا نشد.')
    city = st.regions[address['region']]['city'] if address else u['city']
    if city and city not in s['cities']:
        fail(400, 'این سرویس در شهر شما ارائه نمی‌شود.')
    description = ' '.join(str(v) for q in s['questionnaire']['questions'] if q['type'] == 'DESCRIPTION'
                           for v in p['chosen'].get(q['id'], []))
    oid = st.next_id('order')
    o = {'id': oid, 'uuid': str(uuid.uuid4()), 'user': u['id'], 'service': s['id'], 'status': 'achar_pending',
         'tracking_code': '%d%04d' % (oid, random.randrange(10000)), 'created': now(),
         'start': p['date'] or now() + datetime.timedelta(days=1), 'end': None, 'price': p['total'], 'estimate': p['total'],
         'discount': p['discount'], 'deductibles': 0, 'voucher': p['voucher'], 'payment_method': 'CASH',
         'description': description, 'summary': p['summary'], 'answers': p['chosen'], 'address': address,
         'invoice': {'is_invoice_needed': bool(b.get('invoice_email')), 'invoice_email': b.get('invoice_email') or '',
                     'is_invoice_sent': False}, 'quotes': [], 'rated': False, 'polls': [], **p['people']}
    favs = [pid for q in s['questionnaire']['questions'] if q['type'] == 'FAVORITE_ACHAR_TYPE'
            for pid in map(to_int, p['chosen'].get(q['id'], [])) if pid in st.pros]
    o['city'], o['favs'] = city, favs
    st.orders[oid] = o
    make_quotes(st, o)
    return 201, {'order_id': oid, 'tracking_code': o['tracking_code'], 'detail': 'سفارش شما ثبت شد.',
                 'contract_need': False, 'no_instant_quotes': len(o['quotes']),
                 'recommend_service_cats': [sub_category_json(h, r) for r in st.services.values()
                                            if r['category'] == s['category'] and r['id'] != s['id']],
                 'promotion_message': None, 'recommend_service_title': 'خدمات مرتبط'}

def make_quotes(st, o):
    """Each seed pro of the service and city without a live quote sends one; none left: not found."""
    s, live = st.services[o['service']], {q['pro'] for q in o['quotes'] if q['visible']}
    for pro in sorted(st.pros.values(), key=lambda x: (x['id'] not in o['favs'], -x['rate'])):
        if s['id'] in pro['services'] and (not o['city'] or o['city'] in pro['cities']) and \
                (not o['favs'] or pro['id'] in o['favs']) and pro['id'] not in live:
            qid = st.next_id('quote')
            o['quotes'].append({'id': qid, 'pro': pro['id'], 'price': int(round(o['estimate'] * pro['price_factor'], -3)),
                                'description': 'پیشنهاد %s برای %s' % (pro['first_name'], s['title']),
                                'select': False, 'visible': True, 'achar_call': False})
            st.quotes[qid] = o['id']
    o['status'] = 'achar_pending' if any(q['visible'] for q in o['quotes']) else 'not_found'

@route('POST', r'/v2/orders/customer/demands/(\d+)/cancel')
def cancel_order_v2(h, oid):
    b, st = h.body(), h.state
    o = st.order(h.user, oid)
    if o['status'] not in ONGOING:
        fail(400, 'این سفارش قابل لغو نیست.')
    if o['status'] == 'in_progress':
        return {'detail': 'کار شروع شده است؛ برای لغو با پشتیبانی تماس بگیرید.', 'is_cancel_blocked': True}
    if b.get('survey') is not None:
        q = next((x for x in st.seed['cancel_questions'] if x['id'] == to_int(b['survey'])), None)
        if q is None or not any(c['id'] == to_int(b.get('choice')) for c in q['choice']):
            fail(400, 'دلیل لغو نامعتبر است.')
        o['polls'].append({'question': q['id'], 'value': to_int(b['choice']), 'voter': 'karfarma',
                           'explanation': b.get('explanation') or ''})
    o['status'], o['cancelled'] = 'cancel', now()
    return {'detail': 'سفارش لغو شد.', 'is_cancel_blocked': False}

@route('POST', r'/v2/orders/customer/demands/(\d+)/rebroadcast')
def rebroadcast_v2(h, oid):
    o = h.state.order(h.user, oid)
    if o['status'] not in ('achar_pending', 'not_found', 'cancel'):
        fail(400, 'این سفارش قابل ارسال دوباره نیست.')
    before = len(o['quotes'])
    o['favs'], o['cancelled'] = [], None
    make_quotes(h.state, o)
    return {'detail': '%d پیشنهاد تازه رسید.' % (len(o['quotes']) - before), 'is_cancel_blocked': False}

@route('GET', '/v2/orders/customer/demands')
def orders(h):
    state = h.query.get('state', 'ongoing')
    if state not in ('ongoing', 'past'):
        fail(400, 'state باید ongoing یا past باشد.')
    mine = [o for o in h.state.orders.values() if o['user'] == h.user['id']]
    for o in mine:
        h.state.advance(o)
    mine = sorted((o for o in mine if (o['status'] in ONGOING) == (state == 'ongoing')), key=lambda o: -o['id'])
    page = max(1, to_int(h.query.get('page'), 1))
    link = lambda n: h.url('/v2/orders/customer/demands?state=%s&page=%d' % (state, n))
    return {'count': len(mine), 'next': link(page + 1) if page * PAGE < len(mine) else None,
            'previous': link(page - 1) if page > 1 else None,
            'results': [order_item_json(h, o) for o in mine[(page - 1) * PAGE: page * PAGE]]}

@route('GET', r'/v2/orders/customer/demands/(\d+)')
@route('GET', r'/api/orders/(\d+)')
def order_details(h, oid):
    return order_json(h, h.state.order(h.user, oid))

@route('PUT', r'/api/orders/(\d+)')
def cancel_order(h, oid):
    o = h.state.order(h.user, oid)
    if str(h.body().get('status', '')).lower() != 'cancel':
        fail(400, 'فقط لغو سفارش مجاز است.')
    if o['status'] not in ONGOING:
        raise ApiError(400, {'detail': 'این سفارش قابل لغو نیست.'})
    o['status'], o['cancelled'] = 'cancel', now()
    return {'detail': 'سفارش لغو شد.'}

@route('GET', '/api/poll_question')
def poll_questions(h):
    role, status = h.query.get('role'), h.query.get('status', '').lower()
    results = [q for q in h.state.seed['cancel_questions']
               if (not role or q['role'] == role) and (not status or q['order_status'].lower() == status)]
    return {'count': len(results), 'results': results}

@route('POST', '/api/poll_score')
def poll_score(h):
    b = h.body()
    o = h.state.order(h.user, b.get('order'))
    q = next((x for x in h.state.seed['cancel_questions'] if x['id'] == to_int(b.get('poll_question'))), None)
    if q is None or not any(c['id'] == to_int(b.get('value')) for c in q['choice']):
        fail(400, 'پاسخ نامعتبر است.')
    o['polls'].append({'question': q['id'], 'value': to_int(b['value']), 'voter': b.get('voter', 'karfarma')})
    return 201, {'order': o['id'], 'poll_question': q['id'], 'value': to_int(b['value'])}

@route('PUT', r'/v2/orders/quotes/(\d+)/select')
def accept_quote(h, qid):
    o, q = h.state.quote(h.user, qid)
    if o['status'] != 'achar_pending' or not q['visible']:
        fail(400, 'این پیشنهاد دیگر قابل انتخاب نیست.')
    q['select'] = True
    o['status'], o['price'] = 'achar_received', q['price']
    h.state.advance(o)
    return quote_json(h, o, q, h.user)

@route('PUT', r'/v2/orders/quotes/(\d+)/cancel')
def reject_quote(h, qid):
    o, q = h.state.quote(h.user, qid)
    if q['select'] or o['status'] != 'achar_pending':
        fail(400, 'این پیشنهاد قابل رد کردن نیست.')
    q['visible'] = False
    if not any(x['visible'] for x in o['quotes']):
        o['status'] = 'not_found'
    return dict(quote_json(h, o, q, h.user), detail='پیشنهاد رد شد.')

@route('PUT', r'/api/order/quote/(\d+)')
def client_call(h, qid):
    o, q = h.state.quote(h.user, qid)
    q['achar_call'] = bool(h.body().get('achar_call', True))
    return {'id': q['id'], 'achar_call': q['achar_call'], 'order': o['id']}

@route('POST', '/v2/orders/urgent-messages')
def urgent(h):
    b = h.body()
    o = next((x for x in h.state.orders.values() if x['uuid'] == b.get('contract') and x['user'] == h.user['id']), None)
    if o is None:
        fail(400, 'سفارش مشخص نشده است.', contract=['سفارش پیدا نشد.'])
    msg = {'id': len(h.user['urgent']) + 1, 'contract': o['uuid'], 'order': o['id'], 'datetime_create': fmt(now())}
    h.user['urgent'].append(msg)
    return 201, msg

def payment_method(h, oid):
    o = h.state.order(h.user, oid)
    m = str(h.body().get('payment_method', '')).upper()
    if m not in ('CASH', 'CREDIT'):
        fail(400, 'روش پرداخت نامعتبر است.')
    if o['status'] not in ONGOING:
        fail(400, 'روش پرداخت این سفارش قابل تغییر نیست.')
    o['payment_method'] = m
    payable = o['price'] + o['deductibles'] - o['discount']
    msgs = ['روش پرداخت: %s' % ('اعتبار' if m == 'CREDIT' else 'نقدی')]
    if m == 'CREDIT' and h.user['credit'] < payable:
        msgs.append('اعتبار شما %d تومان است؛ باقی مبلغ نقدی دریافت می‌شود.' % h.user['credit'])
    return msgs

route('POST', r'/v2/orders/customer/demands/(\d+)/payment')(payment_method)
route('POST', r'/api/orders/(\d+)/payment')(payment_method)

@route('POST', '/v2/orders/price-inquiry')
def price_inquiry_finish(h):
    b = h.body()
    o = h.state.order(h.user, b.get('order_id'))
    if o['status'] not in ('achar_received', 'in_progress'):
        fail(400, 'این سفارش در حال انجام نیست.')
    total, discount, _, _, deduct = finish_total(h.state, o, b)
    res = enquiry_json(h.state, h.user, total, discount, o['voucher'], None, total)
    return res

@route('POST', r'/v2/orders/customer/demands/(\d+)/finish')
def task_finish(h, oid):
    b, u, st = h.body(), h.user, h.state
    o = st.order(u, oid)
    if o['status'] not in ('achar_received', 'in_progress'):
        fail(400, 'این سفارش در حال انجام نیست.')
    total, discount, start, end, deduct = finish_total(st, o, b)
    o.update(price=total, discount=discount, deductibles=deduct, start=start, end=end or now(), status='done')
    payable, warnings = total + deduct - discount, []
    paid = 0
    if b.get('online_credit') or o['payment_method'] == 'CREDIT':
        paid = min(max(u['credit'], 0), payable)
        if paid:
            st.add_transaction(u, paid, True, 'order_payment', 'پرداخت سفارش %s' % o['tracking_code'])
        if paid < payable:
            warnings.append({'warning_code': 'CREDIT_NOT_ENOUGH', 'warning_msg': 'اعتبار کافی نبود؛ باقی مبلغ نقدی است.'})
    points = h.state.seed['chareh']['points_per_order']
    u['chareh'] += points
    return {'detail': 'کار پایان یافت.', 'warning_messages': warnings, 'error_messages': [],
            'order_data': {'status': 'Done', 'collectible_amount': str(payable - paid), 'warning_messages': warnings}}

@route('GET', r'/v2/orders/customer/demands/(\d+)/invoice')
def check_invoice(h, oid):
    return h.state.order(h.user, oid)['invoice']

@route('POST', '/api/orders/invoice')
def post_invoice(h):
    b = h.body()
    o = h.state.order(h.user, b.get('order_id'))
    email = str(b.get('invoice_email') or '').strip()
    if not re.fullmatch(r'[^@\s]+@[^@\s]+\.[^@\s]+', email):
        fail(400, 'ایمیل نامعتبر است.', invoice_email=['ایمیل نامعتبر است.'])
    o['invoice'] = {'is_invoice_needed': True, 'invoice_email': email, 'is_invoice_sent': o['status'] == 'done'}
    return o['invoice']

@route('GET', '/api/orders/notrate')
def not_rated(h):
    return {'orders': [{'id': o['id'], 'uuid': o['uuid']} for o in sorted(h.state.orders.values(), key=lambda o: o['id'])
                       if o['user'] == h.user['id'] and o['status'] == 'done' and not o.get('rated')
                       and any(q['select'] for q in o['quotes'])]}

@route('POST', '/v2/uploads/images')
def upload_image(h):
    parts = h.multipart()
    part = parts.get('image') or parts.get('file')
    if not part or not part['data']:
        fail(400, 'تصویری ارسال نشد.', picture=['تصویری ارسال نشد.'])
    iid = uuid.uuid4().hex
    h.state.images[iid] = part
    return 201, {'id': iid, 'url': h.url('/v2/uploads/images/%s/' % iid), 'name': part['filename'], 'size': len(part['data'])}

@route('GET', r'/v2/uploads/images/([0-9a-f]+)', auth=False)
def get_image(h, iid):
    part = h.state.images.get(iid)
    if not part:
        fail(404, 'Not found.')
    h.ctype = part['type']
    return part['data']

# ======================= scores =======================

def scores(h, key):
    h.state.service(key)
    items = h.state.seed['rating_questions']
    return {'count': len(items), 'next': None, 'previous': None, 'results': items}

route('GET', r'/v2/scores/questions/([^/]+)', auth=False)(scores)

def contract(h, uuid_):
    o = next((x for x in h.state.orders.values() if x['uuid'] == uuid_ and x['user'] == h.user['id']), None)
    if o is None:
        raise ApiError(400, {'contract': ['سفارش پیدا نشد.']})
    return o

@route('POST', '/v2/scores')
@route('PUT', r'/v2/scores/([\w-]+)')
def post_scores(h, uuid_=None):
    """Rates the pro of a done order once (POST), or edits that rating (PUT)."""
    b, st = h.body(), h.state
    o = contract(h, uuid_ or b.get('contract'))
    if o['status'] != 'done' or bool(o.get('rated')) != (uuid_ is not None):
        raise ApiError(400, {'contract': ['این سفارش قابل امتیازدهی نیست.' if uuid_ is None else 'این سفارش هنوز امتیاز ندارد.']})
    rate = to_int(b.get('rate'), 0)
    if not 1 <= rate <= 5:
        fail(400, 'امتیاز باید بین ۱ تا ۵ باشد.')
    known = {q['id']: q for q in st.seed['rating_questions']}
    items = [str(i) for i in b.get('items') or []]
    if any(i not in known for i in items):
        fail(400, 'مورد امتیاز نامعتبر است.')
    pro = st.pros[next(q['pro'] for q in o['quotes'] if q['select'])]
    if o.get('rated'):  # take the old rating back out
        pro['rate'] = (pro['rate'] * pro['weight'] - o['rating']) / max(1, pro['weight'] - 1)
        pro['weight'] -= 1
        pro['comments'] = [c for c in pro['comments'] if c.get('order') != o['id']]
    else:
        pro['successful_jobs'] += 1
    pro['rate'] = (pro['rate'] * pro['weight'] + rate) / (pro['weight'] + 1)
    pro['weight'] += 1
    o.update(rated=True, rating=rate, rating_items=[{'id': to_int(i), 'title': known[i]['title'], 'rate': rate} for i in items])
    if str(b.get('description') or '').strip():
        pro['comments'].append({'user': h.user['first_name'] or 'کاربر', 'content': b['description'].strip(), 'order': o['id'],
                                'datetime_create': fmt(now()), 'service': o['service'], 'score': rate})
    return 200 if uuid_ else 201, {'contract': o['uuid'], 'rate': rate, 'items': items, 'voter': b.get('voter', 'karfarma'),
                                   'description': b.get('description') or ''}

# ======================= uploaded files (rating pictures) =======================

def file_json(h, f):
    return {'id': f['id'], 'url': h.url('/v2/uploads/files/item/%s/' % f['id']), 'file_type': f['type'],
            'description': f['description']}

@route('GET', '/v2/uploads/files')
def list_files(h):
    o = contract(h, h.query.get('contract'))
    ftype = h.query.get('file_type')
    return [file_json(h, f) for f in h.state.files.values() if f['order'] == o['id'] and (not ftype or f['type'] == ftype)]

@route('POST', r'/v2/uploads/files/([\w-]+)')
def upload_file(h, uuid_):
    o, parts = contract(h, uuid_), h.multipart()
    part = parts.get('file')
    if not part or not part['data']:
        fail(400, 'فایلی ارسال نشد.', picture=['فایلی ارسال نشد.'])
    text = lambda k: parts[k]['data'].decode('utf-8', 'replace') if k in parts else ''
    f = {'id': uuid.uuid4().hex, 'order': o['id'], 'user': h.user['id'], 'type': text('file_type') or 'COMMENT_IMAGE',
         'description': text('description'), 'data': part['data'], 'ctype': part['type']}
    h.state.files[f['id']] = f
    return 201, file_json(h, f)

@route('GET', r'/v2/uploads/files/item/([0-9a-f]+)', auth=False)
def get_file(h, fid):
    f = h.state.files.get(fid)
    if not f:
        fail(404, 'Not found.')
    h.ctype = f['ctype']
    return f['data']

@route('DELETE', r'/v2/uploads/files/item/([0-9a-f]+)')
def delete_file(h, fid):
    f = h.state.files.get(fid)
    if not f or f['user'] != h.user['id']:
        fail(404, 'Not found.')
    del h.state.files[fid]
    return {'detail': 'فایل حذف شد.', 'id': fid}

# ======================= wallet =======================

def transactions(h):
    b, u = h.body() or {}, h.user
    if b.get('total_sum'):
        return {'credit': u['credit'], 'credit_history': [], 'detail': None}
    start, n = max(0, to_int(b.get('from_item'), 0)), to_int(b.get('number_items'), 10) or 10
    return {'credit': u['credit'], 'credit_history': u['transactions'][start:start + n], 'detail': None}

route('POST', '/api/accounting')(transactions)
route('POST', '/v2/wallet/transactions')(transactions)

@route('POST', '/api/accounting/charge_gift_card')
def gift_card(h):
    code = str(h.body().get('gift_code') or '').strip().upper()
    card = h.state.gift_cards.get(code)
    if card is None:
        raise ApiError(400, {'gift_code': ['کد هدیه نامعتبر است.']})
    if card['used_by'] is not None:
        raise ApiError(400, {'gift_code': ['این کد هدیه قبلاً استفاده شده است.']})
    card['used_by'] = h.user['id']
    h.state.add_transaction(h.user, card['amount'], False, 'gift_card', 'کارت هدیه %s' % code, method='GIFT')
    return {'amount': card['amount'], 'detail': 'اعتبار شما %d تومان افزایش یافت.' % card['amount'], 'credit': h.user['credit']}

def charge(h, bank):
    b, cfg = h.body(), h.state.seed['configs']
    amount = to_int(b.get('amount'), -1)
    if not cfg['min_charge_amount'] <= amount <= cfg['max_charge_amount']:
        raise ApiError(400, {'amount_': ['مبلغ باید بین %d و %d تومان باشد.' % (cfg['min_charge_amount'], cfg['max_charge_amount'])],
                             'detail': 'مبلغ نامعتبر است.'})
    ref = secrets.token_hex(8).upper()
    t = h.state.add_transaction(h.user, amount, False, 'charge_' + bank, 'شارژ از درگاه %s' % bank, status='unpaid', method=bank.upper())
    h.state.payments[ref] = {'user': h.user['id'], 'amount': amount, 'bank': bank, 'status': 'unpaid',
                             'redirect_url': b.get('redirect_url') or '', 'transaction': t['id']}
    url = h.url('/gateway/%s/' % bank)
    if bank == 'saman':
        return {'token': ref, 'payment_url': url, 'status': 'unpaid'}
    return {'RefId': ref, 'payment_url': url, 'amount_': [], 'status': 'unpaid'}

route('POST', '/v2/wallet/charge/mellat')(lambda h: charge(h, 'mellat'))
route('POST', '/v2/wallet/charge/saman')(lambda h: charge(h, 'saman'))

@route('GET', r'/gateway/(\w+)', auth=None)
def gateway(h, bank):
    ref = h.query.get('RefId') or h.query.get('token', '')
    pay = h.state.payments.get(ref)
    if not pay or pay['bank'] != bank:
        fail(404, 'پرداخت پیدا نشد.')
    back = pay['redirect_url'] and '%s%sstatus=unpaid&RefId=%s' % (pay['redirect_url'], '&' if '?' in pay['redirect_url'] else '?',
                                                                    ref)
    return ('<html><body><h3>درگاه %s (جایگزین)</h3><p>پرداخت %d تومان انجام نشد: پرداخت نشده.</p>%s</body></html>'
            % (bank, pay['amount'], '<a href="%s">بازگشت</a>' % back if back else ''))

# ======================= club =======================

@route('GET', '/api/chareh')
def chareh(h):
    cfg, u = h.state.seed['chareh'], h.user
    mask = lambda phone: '0' + phone[2:5] + '***' + phone[-4:]
    board = [dict(r, is_me=False) for r in cfg['ranking']] + \
            [{'name_phone': mask(x['phone']), 'chareh_points': x['chareh'], 'is_me': x is u}
             for x in h.state.users.values() if x['chareh'] or x is u]
    board.sort(key=lambda r: (-r['chareh_points'], not r['is_me']))
    for i, r in enumerate(board):
        r['rank'] = i + 1
    mine = next(r for r in board if r['is_me'])
    near = board[max(0, mine['rank'] - 3): mine['rank'] + 2]
    return {'chareh_points': u['chareh'], 'chareh_rank': mine['rank'], 'bronze_point': cfg['bronze_point'],
            'golden_point': cfg['golden_point'], 'info_txt': cfg['info_txt'], 'info_txt2': cfg['info_txt2'],
            'top_ranks': board[:3], 'nearby_ranks': near}

# ======================= static placeholders =======================

def png(name):
    """A small solid PNG whose colour comes from its name."""
    rgb = bytes(zlib.crc32(name.encode()).to_bytes(4, 'big')[:3])
    w = hgt = 48
    raw = b''.join(b'\x00' + rgb * w for _ in range(hgt))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, hgt, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')

@route('GET', r'/static/([\w.-]+)\.png', auth=None)
def static_png(h, name):
    h.ctype = 'image/png'
    return png(name)

@route('GET', '/static/update.html', auth=None)
def update_page(h):
    up = h.state.seed['app_update']
    return '<html><body><h3>%s</h3><ul>%s</ul></body></html>' % (up['version'], ''.join('<li>%s</li>' % c for c in up['changelog']))

def main():
    ap = argparse.ArgumentParser(description='Stand-in for the app backend.')
    ap.add_argument('--port', type=int, default=8000, help='0 picks any free port')
    ap.add_argument('--host', default='127.0.0.1')
    ap.add_argument('--seed', default=SEED)
    args = ap.parse_args()
    with open(args.seed, encoding='utf-8') as f:
        Handler.state = State(json.load(f))
    Handler.ctype = 'application/octet-stream'
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    print('listening on http://%s:%d/' % (args.host, server.server_address[1]), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == '__main__':
    main()
